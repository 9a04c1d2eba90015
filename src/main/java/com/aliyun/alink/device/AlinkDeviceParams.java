package com.aliyun.alink.device;

import android.text.TextUtils;

/**
 * Description of the device registered with the Alink cloud, with its product key and secret.
 */
public class AlinkDeviceParams {
    public String manufacturer;
    public String name;
    public String category;
    public String type;
    public String version;
    public String description;
    public String model;
    public String sn;
    public String mac;
    public String productKey;
    /**
     * startDevice copies this into AlinkConfig.alinkSecret.
     */
    public String productSecret;

    /**
     * A device needs its model, a serial number or MAC address, and the product key and secret
     * that sign its requests.
     */
    public boolean isValid() {
        // Either sn or mac is enough. Manufacturer, name, category and the other descriptive
        // fields are not checked.
        return !TextUtils.isEmpty(model)
                && (!TextUtils.isEmpty(sn) || !TextUtils.isEmpty(mac))
                && !TextUtils.isEmpty(productKey)
                && !TextUtils.isEmpty(productSecret);
    }
}

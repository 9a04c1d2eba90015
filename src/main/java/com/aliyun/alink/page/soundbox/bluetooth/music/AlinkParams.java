/*
 * Holds a Context plus device identity and credential strings; every field is public and mutable,
 * with no defaults or checks.
 */
package com.aliyun.alink.page.soundbox.bluetooth.music;

import android.content.Context;

public class AlinkParams {
    public Context context;
    public String alinkKey;
    public String alinkSecret;
    public String devCategory;
    public String devManufacture;
    public String devModel;
    public String devName;
    public String devType;
    public String sn;
    public String mac;

}

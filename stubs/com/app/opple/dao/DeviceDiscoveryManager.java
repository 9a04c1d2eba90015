// Stands in for the Opple SDK's LAN device discovery (not served): until stopped, asks the device
// stand-in over standin.DeviceLink every 500 ms for the MACs of the devices on the LAN.
package com.app.opple.dao;

import android.content.Context;

import com.alibaba.fastjson.JSON;

import java.util.List;

import standin.DeviceLink;

public class DeviceDiscoveryManager {
    private final IDiscoverCallback cb;
    private volatile boolean discovering;

    public DeviceDiscoveryManager(IDiscoverCallback cb, Context context) {
        this.cb = cb;
    }

    public void startDiscover() {
        discovering = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (discovering) {
                    String reply = DeviceLink.exchange("{\"method\":\"discover\"}", 2000);
                    if (reply == null) {
                        cb.fail("no device answered");
                        return;
                    }
                    cb.success(JSON.parseObject(reply).getJSONArray("macs").toJavaList(String.class));
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, "standin-opple").start();
    }

    public void stopDiscover() {
        discovering = false;
    }

    public interface IDiscoverCallback {
        void success(List<String> macs);

        void fail(String msg);
    }
}

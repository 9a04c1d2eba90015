/*
 * Sits between the MainActivity screen and a DeviceConnectModel. It forwards scan, connect and
 * connection-state queries to the model, and passes the model's callbacks back to the activity.
 * The model is built with this presenter as its callback target. Scan results come in through
 * addDevice, which keeps one list of named devices keyed by MAC address. That same list object is
 * handed to the activity whenever the list grows or a connection succeeds.
 */
package com.quavidex.btota.presenter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;

import com.quavidex.btota.bean.DeviceScanBean;
import com.quavidex.btota.ble.BleApiConfig;
import com.quavidex.btota.model.DeviceConnectModel;
import com.quavidex.btsmartlittedream.activity.MainActivity;

import java.util.ArrayList;

public class ConnectPresenter {
    private static final String TAG = ConnectPresenter.class.getSimpleName();
    MainActivity mActivity;
    DeviceConnectModel mDeviceConnectModel;
    Context mContext;
    /**
     * One list instance is shared with the activity by reference, so clearing it empties what the
     * activity holds without any notify call.
     */
    private ArrayList<DeviceScanBean> deviceScanList = new ArrayList<>();

    public ConnectPresenter(MainActivity activity, BleApiConfig bleApiConfig) {
        this.mActivity = activity;
        mContext = mActivity.getApplicationContext();
        mDeviceConnectModel = new DeviceConnectModel(mContext, bleApiConfig, this);
    }

    public void unRegistBroadCastReceive() {
        mDeviceConnectModel.unRegistBroadCastReceive();
    }

    public boolean isDeviceConnected(String mac) {
        return mDeviceConnectModel.isDeviceConnected(mac);
    }

    public boolean isDeviceConnecting(String mac) {
        return mDeviceConnectModel.isDeviceConnecting(mac);
    }

    public void startScan() {
        // The activity gets the current list before the model starts scanning; the model call then
        // runs on a new thread and its result is only logged.
        mActivity.notifyScanAdapterDataChange(deviceScanList);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.e(TAG, "startScan");
                boolean state = mDeviceConnectModel.startScan();
                Log.e(TAG, "startScan:state : " + state);
            }
        }).start();

    }

    public void clearScanDevices() {
        deviceScanList.clear();
    }

    public void stopScan() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.e(TAG, "stopScan");
                boolean state = mDeviceConnectModel.stopScan();
                Log.e(TAG, "stopScan : " + state);
            }
        }).start();

    }


    public void addDevice(BluetoothDevice device, int rssi, byte[] scanRecord) {
        // Devices with an empty or null name are dropped and never reach the list.
        if ("".equals(device.getName()) || device.getName() == null) {
            return;
        }
        boolean isExsist = false;
        // A device already in the list is matched by MAC address, and only its RSSI changes; the
        // activity is not notified in that case.
        synchronized (deviceScanList) {
            for (DeviceScanBean deviceRecord : deviceScanList) {
                if (deviceRecord.getMacAddress().equals(device.getAddress())) {
                    isExsist = true;
                    deviceRecord.setRssi(rssi);
                    break;
                }
            }
        }
        // Only a new address adds an entry and triggers a notify, so a device seen five times
        // gives one row.
        if (!isExsist) {
            Log.e(TAG, device.getAddress() + "  " + device.getName());
            DeviceScanBean deviceScanBean = new DeviceScanBean(device, rssi, scanRecord);
            deviceScanList.add(deviceScanBean);
            mActivity.notifyScanAdapterDataChange(deviceScanList);
        }

    }

    public void connectDevice(String address) {
        mDeviceConnectModel.connectDevice(address);
    }

    /**
     * Only re-sends the scan list; deviceConnected is the callback that hands the address to the
     * activity.
     */
    public void connectDeviceSuccess(String address) {
        mActivity.notifyScanAdapterDataChange(deviceScanList);
    }

    public void connectDeviceFail(String address) {
        mActivity.connectDeviceFail();
    }

    public void deviceConnected(String address) {
        mActivity.connectDeviceSuccess(address);

    }

    public void deviceDisConnected(String address) {
        mActivity.connectDisDevice(address);
    }

}

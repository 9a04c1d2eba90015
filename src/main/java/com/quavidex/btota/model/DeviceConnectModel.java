/*
 * Wraps the BLE service for the connect screen: it starts and stops scans, asks for connections
 * and answers the presenter's questions about a device's state. Results go back to
 * ConnectPresenter in two ways. Scan hits and the result of a connect request come through direct
 * calls. Later state changes come through a broadcast receiver that the constructor registers and
 * the owner removes with unRegistBroadCastReceive.
 */
package com.quavidex.btota.model;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.quavidex.ble.bleapi.BlePublicApi;
import com.quavidex.ble.callback.BleScanCallback;
import com.quavidex.btota.ble.BleApiConfig;
import com.quavidex.btota.presenter.ConnectPresenter;

/**
 * Scans and connects through the BLE service and reports connection changes to the presenter.
 */
public class DeviceConnectModel {
    private static final String TAG = DeviceConnectModel.class.getSimpleName();

    private Context mContext;
    private BleApiConfig mBleApi;
    private ConnectPresenter mPresenter;

    private BroadcastReceiver mConnectStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String addr = intent.getStringExtra(BlePublicApi.EXTRA_ADDRESS);
            // A broadcast without a state counts as disconnected; states other than communicating
            // and disconnected are only logged.
            int state = intent.getIntExtra(BlePublicApi.EXTRA_STATE, BlePublicApi.STATE_DISCONNECTED);
            Log.e(TAG, "connect state " + addr + ": " + state);
            if (state == BlePublicApi.STATE_COMMUNICATING) {
                mPresenter.deviceConnected(addr);
            } else if (state == BlePublicApi.STATE_DISCONNECTED) {
                mPresenter.deviceDisConnected(addr);
            }
        }
    };

    public DeviceConnectModel(Context context, BleApiConfig bleApi, ConnectPresenter presenter) {
        mContext = context;
        mBleApi = bleApi;
        mPresenter = presenter;
        // Registered at construction, so each instance stays subscribed until
        // unRegistBroadCastReceive is called.
        mContext.registerReceiver(mConnectStateReceiver, new IntentFilter(BlePublicApi.ACTION_CONNECT_STATE));
    }

    public void unRegistBroadCastReceive() {
        mContext.unregisterReceiver(mConnectStateReceiver);
    }

    public boolean isDeviceConnected(String mac) {
        return mBleApi.isCommunicte(mac);
    }

    public boolean isDeviceConnecting(String mac) {
        int state = mBleApi.getConnectState(mac);
        // Every state between the two ends counts as connecting.
        return state != BlePublicApi.STATE_DISCONNECTED && state != BlePublicApi.STATE_COMMUNICATING;
    }

    public boolean startScan() {
        return mBleApi.startScan(new BleScanCallback() {
            @Override
            public void onScanCallback(BluetoothDevice device, int rssi, byte[] scanRecord) {
                mPresenter.addDevice(device, rssi, scanRecord);
            }
        });
    }

    public boolean stopScan() {
        return mBleApi.stopScan();
    }

    public void connectDevice(String address) {
        // Scanning is stopped before connecting; the boolean from connect decides which presenter
        // callback runs, and state broadcasts report the link on their own.
        mBleApi.stopScan();
        if (mBleApi.connect(address)) {
            mPresenter.connectDeviceSuccess(address);
        } else {
            mPresenter.connectDeviceFail(address);
        }
    }
}

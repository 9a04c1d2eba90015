/*
 * Bound Android service that sets up the app's BLE layer. onCreate registers the instance with the
 * BleManager singleton, then creates a CommunciationImp for per-address channel handling and a
 * ProtocolConfig for sending commands and parsing notifications. Each overridden BlePublicApi
 * callback forwards to one of these two helpers, so both must exist before callbacks arrive. The
 * getters at the end look up writable characteristics using service and characteristic UUIDs taken
 * from ProtocolConfig.
 */
package com.quavidex.btota.ble;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.quavidex.ble.bleapi.BlePublicApi;
import com.quavidex.ble.bleapi.Communciation;

public class BleApiConfig extends BlePublicApi {

	private static final String TAG = "BleApiBtLight";
	private static final boolean NEED_CONNECT_STATUS_BROADCAST = true;
	/**
	 * Auto-reconnect is turned off and connection-state broadcasts are turned on, and both flags
	 * are applied to the base class in onCreate.
	 */
	private static final boolean NEED_AUTO_RECONNECT = false;
	//版本号
	public static final String BLEAPI_BTLIGHT_VERSION = "V1.0.0";
	Communciation<CommunicationChannelBean> mCommunciation;
	public ProtocolConfig mProtocol;

	@Override
	public IBinder onBind(Intent intent) {
		Log.e(TAG, "onbind");
		return binder;
	}

	/**
	 * Gives in-process clients that bind to the service a direct reference to this instance.
	 */
	public class LocalBinder extends Binder {
		public BleApiConfig getService() {
			return BleApiConfig.this;
		}
	}

	private final IBinder binder = new LocalBinder();

	@Override
	public void onCreate() {
		super.onCreate();
		super.setNeedAutoReConnect(NEED_AUTO_RECONNECT);
		super.setNeedConnectStatusBroadcast(NEED_CONNECT_STATUS_BROADCAST);
		Log.e(TAG, "oncreat");
		// Registering here is what makes BleManager.getmBleApi non-null, and BleManager.setData
		// then reaches the mProtocol created two lines later.
		BleManager.getInstance().setBleApiBtAudio(this);
		mCommunciation = new CommunciationImp(this);
		mProtocol = new ProtocolConfig(this);
	}

	@Override
	public void commucateInit(String addr) {
		mCommunciation.commucateInit(addr);
	}

	@Override
	public void commucateInitAall() {
		mCommunciation.commucateInitAall();
	}

	@Override
	public boolean getCommunication(String addr) {
		return mCommunciation.getCommunication(addr);
	}

	@Override
	public boolean isCommunicte(String addr) {
		return mCommunciation.isCommunicte(addr);
	}

	@Override
	public void sendCmdAfterConnected(String addr) {
		mProtocol.sendCmdAfterConnected(addr);
	}

	@Override
	public void prasedata(String addr, BluetoothGattCharacteristic characteristic) {
		mProtocol.prasedata(addr, characteristic);
	}

	@Override
	public void writeDataCallback(String addr, byte[] value) {

	}

	/**
	 * The third argument reaches ProtocolConfig as its status value, which is only logged.
	 */
	@Override
	public void reliableWriteDataCallback(String addr, byte[] value, int poistion) {
		mProtocol.reliableWriteDataCallback(addr, value, poistion);
	}

	/**
	 * 获取ota块特征值
	 */
	public BluetoothGattCharacteristic getCharBlock(String addr) {
		return this.getWriteCharateristic(addr, ProtocolConfig.oadService_UUID, ProtocolConfig.oadBlockRequest_UUID);
	}

	/**
	 * 获取ota指定特征值
	 */
	public BluetoothGattCharacteristic getCharIdentify(String addr) {
		return this.getWriteCharateristic(addr, ProtocolConfig.oadService_UUID, ProtocolConfig.oadImageNotify_UUID);
	}

	/**
	 * 获取ota连接特征值
	 */
	public BluetoothGattCharacteristic getCharConnReq(String addr) {
		return this.getWriteCharateristic(addr, ProtocolConfig.oadService_UUID, ProtocolConfig.oadBlockRequest_UUID);
	}

	/**
	 * 获取alink读写特征值
	 */
	public BluetoothGattCharacteristic getAlinkChar(String addr) {
		// ProtocolConfig.setData writes through this audio-service characteristic, and
		// CommunciationImp.getCommunication enables notifications on the same one.
		return this.getWriteCharateristic(addr, ProtocolConfig.AUDIO_SERVICE, ProtocolConfig.CHARATERISTIC_WRITE_READ);
	}
}

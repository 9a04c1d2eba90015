/*
 * Keeps a per-address map of channel beans for the BleApiConfig service and answers its connection
 * queries. The init calls remove one entry or clear all of them, getCommunication enables
 * notifications on the audio characteristic, and isCommunicte checks adapter and connection state
 * through the service. Every map access goes through synchronized methods, so reads and writes are
 * serialized on this instance.
 */
package com.quavidex.btota.ble;

import android.util.Log;

import com.quavidex.ble.bleapi.BlePublicApi;
import com.quavidex.ble.bleapi.Communciation;

import java.util.HashMap;
import java.util.Map;

public class CommunciationImp implements Communciation<CommunicationChannelBean> {
	private static final String TAG = "Communciation";
	BleApiConfig mBleApiBtLight;
	private Map<String, CommunicationChannelBean> communicationChannelMap = new HashMap<String, CommunicationChannelBean>();

	public CommunciationImp(BleApiConfig bleApiBtLight) {
		mBleApiBtLight = bleApiBtLight;
	}

	/**
	 * A null address or channel is logged and ignored, leaving the map unchanged.
	 */
	private synchronized void addCommunicationChannel(String addr, CommunicationChannelBean channel) {
		if (addr == null || channel == null) {
			Log.e(TAG, "addCommunicationChannel addr == null || channel == null");
		} else
			communicationChannelMap.put(addr, channel);
	}

	private synchronized void removeCommunicationChannel(String addr) {
		if (addr == null) {
			Log.e(TAG, "removeCommunicationChannel addr == null");
		}
		communicationChannelMap.remove(addr);
	}

	@Override
	public synchronized CommunicationChannelBean getCommunicationChannel(String addr) {
		if (addr == null) {
			Log.e(TAG, "removeCommunicationChannel addr == null");
		}
		return communicationChannelMap.get(addr);
	}

	private synchronized void removeAllCommunicationChannel() {
		communicationChannelMap.clear();
	}

	@Override
	public void commucateInitAall() {
		removeAllCommunicationChannel();
	}

	@Override
	public void commucateInit(String addr) {
		removeCommunicationChannel(addr);
	}

	/**
	 * Requests notifications on the audio service's read-write characteristic and returns true
	 * without looking at that request's outcome.
	 */
	@Override
	public boolean getCommunication(String addr) {
		mBleApiBtLight.setCharateristicNotification(
				addr,
				ProtocolConfig.AUDIO_SERVICE,
				ProtocolConfig.CHARATERISTIC_WRITE_READ);
		return true;
	}

	@Override
	public boolean isCommunicte(String addr) {
		// True only when the adapter is on and this address is in the communicating state. Any
		// other adapter or connection state gives false.
		if (mBleApiBtLight.getBleAdapterState() == BlePublicApi.ADAPTER_STATE_ON
				&& mBleApiBtLight.getConnectState(addr) == BlePublicApi.STATE_COMMUNICATING) {
			return true;
		} else {
			return false;
		}
	}
}

/*
 * Sends commands over the audio characteristic and turns incoming characteristic notifications
 * into app actions. Outgoing bytes are wrapped in a one-element list and handed to the service's
 * writeData, using the characteristic from getAlinkChar. prasedata first matches fixed five-byte
 * speech frames, answering each with the fixed reply and calling SpeechManager. Then, if both OTA
 * characteristics are found, it maps OTA replies to intents broadcast through the service.
 * sendCmdAfterConnected schedules a task one second after it is called.
 */
package com.quavidex.btota.ble;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.aliyun.alink.page.soundbox.bluetooth.music.SpeechManager;
import com.quavidex.btsmartlittedream.utils.Constants;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class ProtocolConfig {
	private static final String TAG = "Protocol";
	public static final int CMD_SEND_SUCCESS = 0x00;// 发送指令成功
	public static final int CMD_SEND_FAIL = 0x01;// 发送指令失败
	public static final int CMD_SEND_PAREMETER_ERROR = 0x02;// 指令参数错误
	public static final byte HEAD_CONFIG_SET = (byte) (0xA5);
	public static final byte HEAD_UNKNOW = (byte) (0x0);// 未知命令
	public static final byte WRITE_FIELD_SSID = (byte) 0x1;// ssid
	public static final byte WRITE_FIELD_PASSWORD = (byte) 0x2;// password
	public static final byte READ_FIELD_SSID = (byte) 0x11;// ssid
	public static final byte READ_FIELD_PASSWORD = (byte) 0x12;// password

	public static final byte HEAD_ALARM_SET = 1;
	public static final byte HEAD_ALARM_READ = 2;
	public static final byte HEAD_ALARM_CANCEL = 3;
	public static final byte ALARM_ON = 1;
	public static final byte ALARM_OFF = 0;
	/* ota升级使用的特征值 */
	public static final UUID oadService_UUID = UUID
			.fromString("f000ffc0-0451-4000-b000-000000000000");
	public static final UUID oadBlockRequest_UUID = UUID
			.fromString("f000ffc2-0451-4000-b000-000000000000");// 块 write
	public static final UUID oadImageNotify_UUID = UUID
			.fromString("f000ffc1-0451-4000-b000-000000000000");// 是否进入升级模式
	public static final UUID AUDIO_SERVICE = UUID.fromString("0000faa0-0000-1000-8000-00805f9b34fb");
	public static final UUID CHARATERISTIC_WRITE_READ = UUID.fromString("0000faa1-0000-1000-8000-00805f9b34fb");

	BleApiConfig mBleApi;

	public ProtocolConfig(BleApiConfig bleApiBtLight) {
		mBleApi = bleApiBtLight;
	}

	void sendCmdAfterConnected(String addr) {
		// Each call creates its own Timer, and the task runs on that Timer's background thread
		// 1000 ms after this call.
		Timer t = new Timer();
		t.schedule(new DelaySendCmdAfterConnected(addr), 1000);
	}

	void sendBroadcast(Intent intent) {
		mBleApi.sendBroadcast(intent);
	}

	private class DelaySendCmdAfterConnected extends TimerTask {
		String addr;

		public DelaySendCmdAfterConnected(String addr) {
			super();
			this.addr = addr;
		}

		@Override
		public void run() {
		}
	}

	/**
	 * 发送固定的应答指令
	 */
	public int setData(String addr) {
		// TextUtils.isEmpty treats null and "" alike, so either returns CMD_SEND_FAIL without
		// looking up a characteristic.
		if (TextUtils.isEmpty(addr)) {
			return CMD_SEND_FAIL;
		}
		ArrayList<byte[]> data = new ArrayList<byte[]>();
		data.add(new byte[]{(byte) 0xaa, 1, 1, 1, 0x53});
		BluetoothGattCharacteristic ch = mBleApi.getAlinkChar(addr);
		// Success here means only that writeData returned true. The fixed five bytes are sent as a
		// single packet.
		if (mBleApi.writeData(addr, ch, data)) {
			return CMD_SEND_SUCCESS;
		}
		return CMD_SEND_FAIL;
	}

	/**
	 * 发送指定的指令
	 */
	public int setData(String addr, byte[] cmd) {
		if (TextUtils.isEmpty(addr)) {
			return CMD_SEND_FAIL;
		}
		ArrayList<byte[]> data = new ArrayList<byte[]>();
		// The caller's array goes in unchanged as one packet, and BleManager.setData reaches this
		// overload.
		data.add(cmd);
		BluetoothGattCharacteristic ch = mBleApi.getAlinkChar(addr);
		if (mBleApi.writeData(addr, ch, data)) {
			return CMD_SEND_SUCCESS;
		}
		return CMD_SEND_FAIL;
	}

	public void prasedata(String addr, BluetoothGattCharacteristic characteristic) {
		Log.e(TAG, "prasedata:" + characteristic.getUuid() + "; value:" + byteArrayToString(characteristic.getValue()));
		byte[] value = characteristic.getValue();
		// The length check guards the speech patterns; the OTA branches below check for
		// four bytes before indexing value[0..3].
		boolean isSpeechCmd = value.length >= 5;
		// For example, a notification of a5 01 01 01 58 matches this first pattern: the fixed
		// reply is written back to the same address, then operaSpeech is called.
		if (isSpeechCmd && value[0] == (byte) 0xa5 && value[1] == 1 && value[2] == 1 && value[3] == 1 && value[4] == (byte) 0x58) {// 开始说话
			// 响应
			setData(addr);
			SpeechManager.getInstance().operaSpeech();
		} else if (isSpeechCmd && value[0] == (byte) 0xa5 && value[1] == 2 && value[2] == 1 && value[3] == 1 && value[4] == (byte) 0x58) {// 点击
			// 响应
			setData(addr);
			SpeechManager.getInstance().operaSpeech();

		} else if (isSpeechCmd && value[0] == (byte) 0xa5 && value[1] == 2 && value[2] == 2 && value[3] == 1 && value[4] == (byte) 0x58) {// 点击 响应
			// This branch differs from the pattern above only in value[2] (2 instead of 1), and
			// calls stopSpeech instead of operaSpeech.
			setData(addr);
			SpeechManager.getInstance().stopSpeech();
		}
		// ota升级
		Intent intent;
		// OTA handling runs for every notification, including one that already matched a speech
		// pattern above.
		BluetoothGattCharacteristic charIdentify = this.mBleApi
				.getCharIdentify(addr);
		BluetoothGattCharacteristic charBlock = this.mBleApi
				.getCharBlock(addr);
		// Without both OTA characteristics on this device, no intent is broadcast.
		if (charIdentify == null || charBlock == null) {
			return;
		}
		intent = new Intent();
		// UUIDs are compared as strings to route the notification to the identify branch or the
		// block branch.
		if (charIdentify.getUuid().toString()
				.equals(characteristic.getUuid().toString())) {
			if (value.length >= 4 && value[0] == (byte) 0x4 && value[1] == (byte) 0xa2
					&& value[2] == (byte) 0x1) {
				intent.setAction(Constants.ACTION_SETTING);
				// A value[3] other than 0 or 1 leaves ACTION_SETTING set with no INTENT_SETTING
				// extra.
				if (value[3] == (byte) 0x00) {
					intent.putExtra(Constants.INTENT_SETTING, true);
				} else if (value[3] == (byte) 0x01) {
					intent.putExtra(Constants.INTENT_SETTING, false);
				}
			} else if (value.length >= 4 && value[0] == (byte) 0x4 && value[1] == (byte) 0xa3
					&& value[2] == (byte) 0x1) {
				intent.setAction(Constants.ACTION_BLOCK);
				// The byte is sign-extended, so 0x05 gives 5 but 0x80 gives -128.
				intent.putExtra(Constants.INTENT_BLOCK, (int) value[3]);
			} else if (value.length >= 4 && value[0] == (byte) 0x4 && value[1] == (byte) 0xa4
					&& value[2] == (byte) 0x1 && value[3] == (byte) 0x0) {
				intent.setAction(Constants.ACTION_UPDATE);
				intent.putExtra(Constants.INTENT_UPDATE, true);
			} else {
				// Any identify-characteristic frame that matches none of the three patterns is
				// forwarded whole as the version payload, for example a two-byte notification.
				intent.setAction(Constants.ACTION_VERSION);
				intent.putExtra(Constants.INTENT_VERSION, value);
			}
		} else if (charBlock.getUuid().toString()
				.equals(characteristic.getUuid().toString())) {
			// A two-byte notification on the block characteristic is forwarded raw as block
			// status. This check comes before the four-byte pattern.
			if (value.length == 2) {
				intent.setAction(Constants.ACTION_BLOCK_STATUS);
				intent.putExtra(Constants.INTENT_BLOCK_STATUS, value);
			} else if (value.length >= 4 && value[0] == (byte) 0x4 && value[1] == (byte) 0xa2
					&& value[2] == (byte) 0x1) {
				if (value[3] == (byte) 0x00) {
					intent.setAction(Constants.ACTION_VERSION);
					intent.putExtra(Constants.INTENT_VERSION, true);
				} else {
					intent.setAction(Constants.ACTION_BLOCK);
					intent.putExtra(Constants.INTENT_BLOCK, false);
				}
			}
		}
		// Also reached when the characteristic matches neither OTA UUID, in which case the intent
		// carries no action or extras.
		sendBroadcast(intent);
	}

	/**
	 * 打印写入结果
	 */
	public void reliableWriteDataCallback(String addr, byte[] value, int status) {
		Log.i(TAG, "reliableWriteDataCallback =" + status);
		Log.i(TAG, "reliableWriteDataCallback:" + value[0]);
	}

	private String byteArrayToString(byte[] data) {
		int i = 0;
		String str = "";
		for (i = 0; i < data.length; i++) {
			// Masking with 0xff keeps negative bytes to two hex digits, so 0xFF prints "ff" rather
			// than "ffffffff". Leading zeros are dropped, so 0x0A prints "a".
			str += Integer.toHexString(data[i] & 0xff) + "  ";
		}
		return str;
	}

}

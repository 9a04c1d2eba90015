/*
 * Streams buffered audio to a speech service over a WebSocket and turns the service's text replies
 * into recognition results. connect stores the shared audio buffer and opens a client. The
 * listener's onConnect sends a signed JSON header, and the first successful reply seen by
 * processMessage marks the link available and starts mSendDataRun on a new thread. That thread
 * drains the buffer as length-prefixed binary frames until the link drops. sendTerminator raises a
 * flag that the thread consumes to flush the rest and send a zero-length frame. connect must run
 * before isBeginPost, since it sets the buffer.
 */
package com.taobao.speech.asr.internal.connector;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.taobao.speech.asr.RecParams;
import com.taobao.speech.asr.RecognizeListener;
import com.taobao.speech.asr.RecognizerManager;
import com.taobao.speech.asr.internal.common.Config;
import com.taobao.speech.asr.internal.common.PhoneInfo;
import com.taobao.speech.asr.internal.connector.websockets.WebSocketClient;
import com.taobao.speech.asr.internal.utils.HttpUtils;
import com.taobao.speech.asr.internal.utils.JoyPrint;
import com.taobao.speech.asr.internal.utils.NetCheck;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.client.HttpResponseException;
import org.json.JSONException;
import org.json.JSONObject;

public class WebsocketPostFrameData extends AbstractPostFrameData {
	private static final String TAG = "WebSocket";
	/**
	 * Static, so it is shared by every instance; onError sets it after an HTTP 302 and isMobileNet
	 * reads it.
	 */
	private static boolean sUseTlsInMobile = false;
	private WebSocketClient mWebSocketClient;
	/**
	 * Static and rewritten by setHost for all instances; generateWebSocketClient uses this plain
	 * URL when Config.DAILY_SERVER is set and URL_TLS otherwise.
	 */
	private static String URL = "ws://speech-api.example";
	private static String URL_TLS = "wss://speech-api.example";
	/**
	 * Sender loop, started by processMessage each time the link turns available. It polls the
	 * shared buffer and sends it whole once it holds more than mMinPostSize bytes. With the
	 * default of 2000, exactly 2000 bytes waits and 2001 is sent. It exits only when isConnect
	 * turns false.
	 */
	private Runnable mSendDataRun = new Runnable() {
		
		@Override
		public void run() {
			int size  = 0;
			mHasResult = false;
			mIsSendData = false;
			boolean hasSend = false;
			JoyPrint.e("dev", "mIsAvailable : " + mIsAvailable);
			while (isConnect()){
				// size keeps the last size seen, so after a send it is still above the threshold
				// and the next pass skips the 300 ms sleep.
				if(size < mMinPostSize){
					threadSleep(300);
				}
				if(!isConnect()){
					continue;
				}
				// Copying and resetting under one lock on the stream keeps them atomic for any
				// code that also synchronizes on it.
				synchronized (mPostStream) {
					size = mPostStream.size();
					if(size > mMinPostSize){
						mIsSendData = true;
						postData(mPostStream);
						mPostStream.reset();
						hasSend = true;
					}
				}
				// compareAndSet consumes the flag, so each sendTerminator call yields at most one
				// flush plus terminator.
				if (mShouldSendTerminator.compareAndSet(true, false)) {
					synchronized (mPostStream) {
						size = mPostStream.size();
						// Flushes whatever is left, even below the threshold; an empty buffer
						// sends nothing because postData checks the size.
						postData(mPostStream);
						mPostStream.reset();
					}
					postTerminator();
					hasSend = true;
					JoyPrint.e("dev", "post Terminator");
				}
			}
			JoyPrint.e("dev", "mHasResult ：" + mHasResult + " hasSend: " + hasSend);
			// hasSend is true only if this thread sent audio or a terminator, and mHasResult only
			// if a result arrived. When neither happened, the code reports -4 if mIsSendData is
			// set and -1 otherwise.
			if(!mHasResult && !hasSend) {
				if (mIsSendData){
					mIsSendData = false;
					onNetResult(null, -4, "");
				}else {
					onNetResult(null, -1, "");
				}
			}
			// Closes the socket and resets the availability flags once the loop ends.
			disconnect();
		}

		private void threadSleep(int time) {
			try {
				Thread.sleep(time);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	};
	private ByteArrayOutputStream mPostStream;
	private Context mContext;
	/**
	 * True from starting a connect or header send until a reply is processed or the connection
	 * fails; it stops doConnect from starting the same step twice.
	 */
	private volatile boolean mIsNegotiating = false;
	/**
	 * True only after the service accepted the header; it gates postData and drives the sender
	 * loop.
	 */
	private volatile boolean mIsAvailable = false;
	private AtomicBoolean mShouldSendTerminator = new AtomicBoolean(false);
	/**
	 * Size threshold in bytes before a chunk is sent.
	 */
	private int mMinPostSize = 2000;
	private PhoneInfo mPhoneInfo = PhoneInfo.getInstance();
	private String mAppId = "";
	private volatile boolean mHasResult = false;
	private String mUrl;
	private boolean mIsSendData = false;


	public WebsocketPostFrameData(Context context, String appkey, String appsec, String uuid, String token, String contextStr, String format, int type) {
		super(context, appkey, appsec, uuid, token, contextStr, format, type);
		this.mContext = context;
		
	}

	public WebsocketPostFrameData(String appkey, String appsec, String uuid, RecParams params) {
		super(appkey, appsec, uuid,params);
		this.mContext = params.mContext;
	}

	@Override
	public void setMinPostSize(Integer bufferSize) {
		// Unboxing a null bufferSize throws NullPointerException.
		this.mMinPostSize = bufferSize;		
	}

	@Override
	public boolean isBeginPost() {
		// Throws NullPointerException if connect has not stored the buffer yet.
		return mPostStream.size() > mMinPostSize;
	}

	@Override
	public String getPhoneInfoString() {
		// Builds a query-style string from device fields.
		return "cs=" + mPhoneInfo.getIMEI() +
				"&ct=" + "Android" +
				"&cov=" + mPhoneInfo.osVersion +
				"&cv=" +  mPhoneInfo.appVersion +
				"&un=" + mPhoneInfo.getUserInfo();
	}

	@Override
	public void setProtocol(String scheme, String ip, String port, String host, String userinfo) {
	}

	@Override
	public void setCustomParam(String appId) {
	}

	@Override
	public void setPath(String paramsPath) {
	}

	@Override
	public void setReadTimeout(Integer timeout) {
	}

	@Override
	public void setMtype(String appId) {
	}

	@Override
	public void setContextStr(String contextStr) {
		this.mContextStr = contextStr;
	}

	@Override
	public void setHost(String host) {
		// Both schemes change statically, so clients created later by any instance use the new
		// host.
		URL = "ws://" + host;
		URL_TLS = "wss://" + host;
	}

	@Override
	public void setPort(int port) {
	}

	@Override
	public void setAppID(String appId) {
		mAppId = appId;
	}

	@Override
	public void addPostDataOver() {
	}

	@Override
	public boolean transText(ByteArrayOutputStream os) {
		JoyPrint.e(TAG, "transText");
		return false;
	}

	@Override
	public boolean threadTransText(ByteArrayOutputStream os) {
		JoyPrint.e(TAG, "transText thread");
		return false;
	}

	@Override
	public boolean connect(ByteArrayOutputStream os, boolean threadoff) {
		synchronized (this) {
			mPostStream = os;
		}
		if (NetCheck.isNetActive()) {
			doConnect();
			return true;
		} else {
			doConnect();
			return true;
		}
	}

	@Override
	public void disconnect() {
		// The finally block clears the flags even when closing the client throws.
		// mShouldSendTerminator is left as is; doConnect resets it.
		try {
			if (mWebSocketClient != null && mWebSocketClient.isConnected()) {
				mWebSocketClient.disconnect();
			}
			JoyPrint.e(TAG, "disconnect mHasResult : " + mHasResult + " mIsNegotiating: " + mIsNegotiating + " mHasResult: " + mHasResult);
		} catch (Exception e) {
			JoyPrint.e(TAG, "disconnect e : " + e.toString());
		}finally{
			mIsNegotiating = false;
			mIsAvailable = false;
			mHasResult = false;
		}
	}

	@Override
	public boolean isConnect() {
		return isAvailable();
	}

	@Override
	public void resetCooks() {
	}

	@Override
	public void updateHostList(String hosts) {
	}

	/**
	 * 判断当前网络类型
	 * @return false WiFi 或非 2G 的移动网络；true 2G 网络、强制 TLS 或无法判断时
	 */
	private boolean isMobileNet() {
		// A missing context, connectivity service or active network counts as true. WiFi gives
		// false. A cellular LTE network gives false unless sUseTlsInMobile is set, and an EDGE
		// network gives true.
		if (mContext == null) {
			return true;
		}

		ConnectivityManager connManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connManager == null) {
			return true;
		}

		NetworkInfo activeInfo = connManager.getActiveNetworkInfo();
		if (activeInfo == null) {
			return true;
		} else {
			if (activeInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				return false;
			}
		}

		// 是否在非WiFi下强制使用TLS 协议
		if (sUseTlsInMobile){
			return true;
		}

		// 仅 2G 网络返回 true
		return activeInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_EDGE || activeInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_GPRS || activeInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_CDMA;
	}

	/**
	 * Also clears mIsAvailable when the client is gone or no longer connected, so the sender loop
	 * stops even if no disconnect callback ran.
	 */
	private boolean isAvailable() {
		if(mWebSocketClient == null) {
			mIsAvailable = false;
		} else if(!mWebSocketClient.isConnected()) {
			mIsAvailable = false;
		}
		return mIsAvailable;
	}

	/**
	 * Always discards any existing client, and disconnect clears the flags. It clears the
	 * terminator flag so one left from an earlier session cannot end the new one. It returns true
	 * only for a client that is already connected and available; otherwise it starts the connect
	 * or the header step and returns false.
	 */
	private boolean doConnect() {
		if(mWebSocketClient != null ) {
			JoyPrint.e(TAG, "generateWebSocketClient");
			disconnect();
		}
		mWebSocketClient = generateWebSocketClient();
		mShouldSendTerminator.set(false);
		if(mWebSocketClient == null) {
			return false;
		} else if(!mWebSocketClient.isConnected()) {
			if(!mIsNegotiating) {
				mIsNegotiating = true;
				mWebSocketClient.connect();
			}
			return false;
		} else if(!mIsAvailable) { //already connect, but not available
			if(!mIsNegotiating) {
				mIsNegotiating = true;
				JoyPrint.e(TAG, "doConnect");
				sendHeaderInfo(mWebSocketClient);
			}
			return false;
		}
		return true;
	}

	private synchronized WebSocketClient getWebSocketClient() {
		return mWebSocketClient;
	}

	/**
	 * Refreshes the token and context from RecognizerManager when they are non-empty, then sends a
	 * JSON header with an MD5 signature. The current milliseconds are the nonce and their seconds
	 * the time: 5000123 gives nonce 5000123 and time 5000. On JSONException nothing is sent.
	 */
	private void sendHeaderInfo(WebSocketClient client) {
		JoyPrint.e(TAG, "sendHeaderInfo");
		JSONObject json = new JSONObject();
		try {
			if(!TextUtils.isEmpty(RecognizerManager.getInstance().getToken())){
				mToken = RecognizerManager.getInstance().getToken();
			}
			if(!TextUtils.isEmpty(RecognizerManager.getInstance().getContent())){
				mContextStr = RecognizerManager.getInstance().getContent();
			}
			JoyPrint.e(TAG, "sendHeaderInfo mUuid: " + mUuid);
			long time = System.currentTimeMillis();
			String vadSign = "true";
			if(RecognizerManager.getInstance().isCloseVad()){
				vadSign = "false";
			}

			long unit;

			// Types 102 and 103 sign over app_secret, uuid and asr_token, 104 signs the open
			// token, and other types sign mToken. Only 103 adds the screen fields, and only when
			// RecognizerManager holds them.
			if(102 == mType){
				unit = time /1000;
				String unsignStr = "version=" + Config.VERSION_3_0 + "&app_key=" + mAppKey + "&app_secret=" + mAppSec + "&uuid=" + mUuid + "&format=opus" + "&time=" + unit + "&nonce=" + time + "&asr_token=" + mToken;
				json.put("version", Config.VERSION_3_0)
						.put("app_key", TextUtils.isEmpty(mAppKey) ? "" :mAppKey)
						.put("uuid", mUuid)
						.put("context",mContextStr)
						.put("time", unit)
						.put("audio", "opus")
						.put("nonce", time)
						.put("sign", HttpUtils.getMD5(unsignStr))
						.put("ctrl_dev", "true")
						.put("cloud_vad", vadSign)
						.put("streaming", "true");
			}else if(103 == mType){
				unit = time /1000;
				String unsignStr = "version=" + Config.VERSION_3_1 + "&app_key=" + mAppKey + "&app_secret=" + mAppSec + "&uuid=" + mUuid + "&format=opus" + "&time=" + unit + "&nonce=" + time + "&asr_token=" + mToken;
				json.put("version", Config.VERSION_3_1)
						.put("app_key", TextUtils.isEmpty(mAppKey) ? "" :mAppKey)
						.put("uuid", mUuid)
						.put("context",mContextStr)
						.put("time", unit)
						.put("audio", "opus")
						.put("nonce", time)
						.put("sign", HttpUtils.getMD5(unsignStr))
						.put("ctrl_dev", "true")
						.put("cloud_vad", vadSign)
						.put("streaming", "true");
				if(RecognizerManager.getInstance().getScreenParams() != null){
					json.put("screen_open", RecognizerManager.getInstance().getScreenParams().mScreenOpen + "");
					json.put("systemInfo", RecognizerManager.getInstance().getScreenParams().mSystemInfo);
					json.put("sceneInfo", RecognizerManager.getInstance().getScreenParams().mSceneInfo);
					json.put("packageInfo", RecognizerManager.getInstance().getScreenParams().mPackageInfo);
					json.put("memory", RecognizerManager.getInstance().getScreenParams().mMemory);
					json.put("clientVersion", RecognizerManager.getInstance().getScreenParams().mClientVersion);
					json.put("localeInfo", RecognizerManager.getInstance().getScreenParams().mLocaleInfo);
				}
			} else if (104 == mType) {
				unit = time / 1000;
				String unsignStr = "version=" + Config.VERSION_3_0 + "&app_key=" + mAppKey + "&token=" + mRecParams.mOpenToken + "&format=opus" + "&time=" + unit + "&nonce=" + time;
				json.put("version", Config.VERSION_3_0)
						.put("app_key", TextUtils.isEmpty(mAppKey) ? "" :mAppKey)
						.put("uuid", mUuid)
						.put("context",mContextStr)
						.put("time", unit)
						.put("audio", "opus")
						.put("nonce", time)
						.put("sign", HttpUtils.getMD5(unsignStr))
						.put("ctrl_dev", "true")
						.put("cloud_vad", vadSign)
						.put("token", mToken)
						.put("open_sdk_key", mRecParams.mOpenAppKey)
						.put("open_sdk_token", mRecParams.mOpenToken);
			}else{
				unit = time /1000;
				String unsignStr = "version=" + Config.VERSION_3_0 + "&app_key=" + mAppKey + "&token=" + mToken + "&format=opus" + "&time=" + unit + "&nonce=" + time;
				json.put("version", Config.VERSION_3_0)
						.put("app_key", TextUtils.isEmpty(mAppKey) ? "" :mAppKey)
						.put("uuid", mUuid)
						.put("context",mContextStr)
						.put("time", unit)
						.put("audio", "opus")
						.put("nonce", time)
						.put("sign", HttpUtils.getMD5(unsignStr))
						.put("ctrl_dev", "true")
						.put("cloud_vad", vadSign)
						.put("token", mToken);
			}
		} catch (JSONException e) {
			return;
		}
		if(client != null) {
			client.send(json.toString());
		}
	}

	/**
	 * Big-endian 4-byte encoding: 2000 becomes 00 00 07 D0.
	 */
	public static byte[] int2byteArray(int i) {  
        byte[] result = new byte[4];  
        result[0] = (byte) (i >>> 24);  
        result[1] = (byte) (i >>> 16);  
        result[2] = (byte) (i >>> 8);  
        result[3] = (byte) (i );  
  
        return result;  
    } 
	
	/**
	 * Copies only the first len bytes of bt2; a len above bt2.length makes arraycopy throw.
	 */
	public static byte[] byteMerger(byte[] bt1, byte[] bt2, int len){        
		byte[] bt3 = new byte[bt1.length+len];  
		System.arraycopy(bt1, 0, bt3, 0, bt1.length);  
		System.arraycopy(bt2, 0, bt3, bt1.length, len);  
		return bt3;  
	}
	
	/**
	 * Each frame is a 4-byte big-endian length followed by the bytes. For example, 2500 buffered
	 * bytes give a 2504-byte frame. Nothing is sent unless the service has accepted the header.
	 */
	public void postData(ByteArrayOutputStream os) {
		JoyPrint.e(TAG, "posting data");
		if(!mIsAvailable) {
			return ;
		}
		JoyPrint.e(TAG, "ok, posting data, length " + os.size());
		byte[] sendData ;
		synchronized (os) {
			sendData = byteMerger(int2byteArray(os.size()), os.toByteArray(),os.size());
		}
		if (os.size() > 0 && getWebSocketClient() != null){
			getWebSocketClient().send(sendData);
		}
	}

	/**
	 * A length prefix of zero with no payload marks the end of the audio.
	 */
	public void postTerminator() {
		if (getWebSocketClient() != null){
			getWebSocketClient().send(int2byteArray(0));
		}
	}

	/**
	 * With neither an available link nor a negotiation in progress, no sender thread will consume
	 * the flag, so failure (-4 or -1) and onEnd are reported at once.
	 */
	@Override
	public void sendTerminator() {
		mShouldSendTerminator.set(true);
		if (!mIsAvailable && !mIsNegotiating) {
			JoyPrint.e(TAG, "web isn't available");
			if (mIsSendData){
				mIsSendData = false;
				onNetResult(null, -4, "");
			}else {
				onNetResult(null, -1, "");
			}
			onEnd();
			return;
		} else {
			JoyPrint.d(TAG, "web is available");
		}
	}
	
	/**
	 * An empty message gives a null result and counts as failure. A success reply while
	 * unavailable flips the flag and starts one sender thread. A failure reply clears
	 * availability, which stops the sender loop. mIsNegotiating is cleared in every case.
	 */
	private void processMessage(String msg) {
		WebsocketRecogDataParser.Result result = null;
		if(!TextUtils.isEmpty(msg)) {
			result = WebsocketRecogDataParser.parse(mType,msg);
		}
		JoyPrint.e(TAG, "processMessage mIsAvailable : " + mIsAvailable);
		if (result != null && result.isSucceed) {
			if(!mIsAvailable) {
				mIsAvailable = true;
				new Thread(mSendDataRun).start();
			}
			mIsAvailable = true;
			JoyPrint.e(TAG, "processMessage result.hasRet : " + result.hasRet);
			if(result.hasRet) {
				//获取到识别结果
				mHasResult = true;
				RecognizeListener.RecognizedResult r = new RecognizeListener.RecognizedResult();
				r.resp = result.resp;
				r.nlpString = result.nlp;
				r.recognizedString = result.asr;
				r.asrOut = result.asrOut;
				r.result = result.result;
				r.serviceData = result.serviceData;
				r.bizCode = result.bizCode;
				r.statusCode = result.statusCode;
				r.finish = result.finish;
				r.context = result.context;
				r.type = result.type;
				onNetResult(r, 1, "");
			}
		} else {
			mIsAvailable = false;
			JoyPrint.e(TAG, "Service is not available");
		}
		mIsNegotiating = false;
	}
	
	private void writeWave(ByteArrayOutputStream os){
		JoyPrint.e("emp size:",""+os.toByteArray().length);
		File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+ "/zts api demo/pcm");
		if(!file.exists()){
			file.mkdirs();
		}
		
		String fileName = Environment.getExternalStorageDirectory().getAbsolutePath()+ "/zts api demo/pcm/wave.opus";
		File audioFile = new File(fileName); 
		
		if(audioFile.exists()){
			audioFile.delete();
		}
		
		FileOutputStream	outputStrem = null;
		byte[] temp = new byte[1024 * 32];
		int length;

		try {
			outputStrem = new FileOutputStream(fileName);
			InputStream in = new ByteArrayInputStream(os.toByteArray());
			while((length = in.read(temp)) > 0){
				outputStrem.write(temp, 0, length);
			}
			outputStrem.close();
			in.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}

	class onConnectListener implements WebSocketClient.Listener {

		@Override
		public void onConnect() {
			JoyPrint.e(TAG, "onConnect");
			sendHeaderInfo(getWebSocketClient());
		}

		@Override
		public void onMessage(String message) {
			JoyPrint.e(TAG, "Message received:" + message);
			processMessage(message);
		}

		@Override
		public void onMessage(byte[] data) {
			JoyPrint.e(TAG, "raw data received");
		}

		@Override
		public void onDisconnect(int code, String reason) {
			JoyPrint.e(TAG, "disconnect code : " + code + " reason " + reason);
			// A close with reason EOF leaves all state untouched.
			if("EOF".equalsIgnoreCase(reason)) {
				return ;
			}
			mIsAvailable = false;
			mIsNegotiating = false;
			onEnd();
			// Cleared under the instance lock that getWebSocketClient also uses.
			synchronized (WebsocketPostFrameData.this) {
				mWebSocketClient = null;
			}
		}

		@Override
		public void onError(Exception error) {

			JoyPrint.e(TAG, "on error:" + error.toString());

			// Timeouts are ignored and keep the current state. A 302 reply turns on TLS for
			// non-WiFi networks for all instances before the usual teardown.
			if(error instanceof SocketTimeoutException) {
				return;
			} else if(error instanceof HttpResponseException && ((HttpResponseException) error).getStatusCode() == 302){
				sUseTlsInMobile = true;
			}

			mIsAvailable = false;
			mIsNegotiating = false;
			onEnd();

			synchronized (WebsocketPostFrameData.this) {
				mWebSocketClient = null;
			}

		}
		
	}

	/**
	 * Returns null if the URI cannot be built, clearing mIsNegotiating so a later doConnect can
	 * try again.
	 */
	private WebSocketClient generateWebSocketClient() {
		URI uri = null;
		try {
			if (Config.DAILY_SERVER) {
				uri = new URI(URL);
				mUrl = URL;
				JoyPrint.d(TAG, "use url " + URL);
			} else{
				uri = new URI(URL_TLS);
				mUrl = URL_TLS;
				JoyPrint.d(TAG, "use url tls  " + URL_TLS);
			}
			return new WebSocketClient(uri, new onConnectListener(), null);
		} catch (Exception e1) {
			JoyPrint.e(TAG, "catch exception:" + e1.getMessage());
			mIsNegotiating = false;
			return null;
		}
	}

}

/*
 * Holds string constants for a remote service: paths for file upload, audio, audio collection,
 * topic lookup, device bind, unbind and bind status, messaging and status notification. It also
 * holds the key, timestamp and data field names that JsonRequest's getJSONObject puts into every
 * request envelope. The class has no state or methods beyond these constants.
 */
package com.demo.sisyphus.hellorobot.manager;

public class TokenManager {

    /**
     * {apiKey} is a literal template placeholder and must be substituted before the path is used.
     */
    public static final String UPLOAD_FILE = "resources/file/upload?apiKey={apiKey}";
    public static final String AUDIO_RESOURCES = "/v2/iot/audio";
    public static final String author = "apiKey=1&uid=2&deviceId=3";
    public static final String author_bind = "&name=4&imageUrl=5";
    public static final String url = "http://iot-ai.tuling123.com";

    public static final String AUDIO_COLLECT = "/v2/iot/audio/collect";
    public static final String DATA = "data";
    public static final String KEY = "key";
    public static final String TIMESTAMP = "timestamp";
    public static final String ARG_CLIENT_ID = "client_id";
    public static final String ARG_CODE_VERIFIER = "code_verifier";
    public static final String ARG_REFRESH_TOKEN = "refresh_token";

    public static final String TOPIC_CLIENTID = "/iot/mqtt/topic";// 用于根据clientId获取topic相关信息
    public static final String BUND_DEVICE = "/app-author/bind";// 用于将指定的设备id绑定到指定的知音平台用户上
    public static final String UNBUND_DEVICE = "/app-author/unbind";// 用于将指定的设备id与指定的知音平台用户解绑
    public static final String BUND_DEVICE_STATUS = "/app-author/bind_status";// 用于获取设备绑定状态
    public static final String SEND_MESSAGE = "/iot/message/send"; // 用于向指定设备发送指定数据
    public static final String GET_MESSAGE = "/iot/message/get"; // 用于获取手机上的消息内容
    public static final String NOTIFY_STATUS = "/iot/status/notify";
}

package com.aliyun.alink.sdk.net.anet.wsf;

import java.io.InputStream;

/**
 * Settings of the WSF client; PersistentNet.setEnv and WSFNet.init fill the ones still unset.
 */
public class WSFConfigure {
    /**
     * Process-wide statics, shared by everything that reads them.
     */
    public static String wsfHostAddress;
    public static String wsfTempWorkPath;
    public static InputStream wsfCertificationFile;
}

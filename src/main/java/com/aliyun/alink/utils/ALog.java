package com.aliyun.alink.utils;

/**
 * The log of the Bone and router parts: the Alink SDK log (com.aliyun.alink.linksdk.tools.ALog)
 * under this package's name, with its level set through AlinkSDK.setLogLevel.
 */
public class ALog extends com.aliyun.alink.linksdk.tools.ALog {
}

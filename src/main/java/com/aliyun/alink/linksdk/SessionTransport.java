package com.aliyun.alink.linksdk;

/**
 * Transport type 2: the MTOP gateway with the login session registered for each call.
 */
public class SessionTransport extends MtopBusImpl {
}

package com.aliyun.alink.linksdk;

/**
 * Authentication by the Alink login session (its session and user id travel in MtopRequestInfo).
 */
public class LoginAuthProvider implements MtopBusContext {
}

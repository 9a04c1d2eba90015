package com.aliyun.alink.business.account;

import com.aliyun.alink.business.login.IAlinkLoginCallback;

/**
 * OpenAccount login business; initCallback also receives the OpenAccount init result.
 */
public class OALoginBusiness {
    public IAlinkLoginCallback initCallback;
}

/*
 * Read-only pair of an access token and the user's openid, taken from one reply.
 */
package com.quavidex.btsmartlittedream.bean;

import java.io.Serializable;

/**
 * 微信 sns/oauth2/access_token 回复
 */
public class WechatAccessToken implements Serializable {

    private String access_token;
    private String openid;

    public String getAccess_token() {
        return access_token;
    }

    public String getOpenid() {
        return openid;
    }
}

/*
 * Read-only user record of nickname, avatar address and union id, with no setters.
 */
package com.quavidex.btsmartlittedream.bean;

import java.io.Serializable;

/**
 * 微信 sns/userinfo 回复
 */
public class WechatInfo implements Serializable {

    private String nickname;
    private String headimgurl;
    private String unionid;

    public String getNickname() {
        return nickname;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }

    public String getUnionid() {
        return unionid;
    }
}

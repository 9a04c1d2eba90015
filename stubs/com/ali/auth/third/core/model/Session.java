// Stand-in for the Ali member (Taobao sign-in) SDK, not served: plain stand-in, no real sign-in.
package com.ali.auth.third.core.model;

public class Session {
    public String nick;
    public String avatarUrl;
    public String openId;
    public String openSid;
    public String userid;
}

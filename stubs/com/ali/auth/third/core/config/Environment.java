// Stand-in for the Ali member (Taobao sign-in) SDK, not served: plain stand-in, no real sign-in.
package com.ali.auth.third.core.config;

public enum Environment {
    ONLINE, PRE, TEST
}

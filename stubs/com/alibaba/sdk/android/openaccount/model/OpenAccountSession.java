// Stand-in for the Alibaba OpenAccount SDK, not served: plain stand-in, no real sign-in.
package com.alibaba.sdk.android.openaccount.model;

public interface OpenAccountSession {
}

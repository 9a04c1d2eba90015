package com.aliyun.alink.ut;

public final class R {
    private R() {
    }
}

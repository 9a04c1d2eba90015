package com.aliyun.alink.business.acache;

public final class R {
    private R() {
    }

    ;
}

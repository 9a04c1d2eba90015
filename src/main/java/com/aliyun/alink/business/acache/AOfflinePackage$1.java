package com.aliyun.alink.business.acache;

    /* synthetic */ class AOfflinePackage$1 {
    }

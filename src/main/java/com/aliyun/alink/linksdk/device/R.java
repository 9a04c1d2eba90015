package com.aliyun.alink.linksdk.device;

public final class R
{
    private R() {}


    public static final class raw
    {
        private raw() {}
        public static final int version = 0x7f0e0018;
    }
}

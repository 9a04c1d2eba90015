package com.aliyun.alink.business.devicecenter;

public final class R {

    private R() {
    }

    public static final class style {
        private style() {
        }

        public static final int Style_Transparent = 0x7f1000f4;
    }


    public static final class raw {
        private raw() {
        }

        public static final int version = 0x7f0e0018;
    }
}

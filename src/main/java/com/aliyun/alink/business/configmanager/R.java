package com.aliyun.alink.business.configmanager;

public final class R {
    private R() {

    }

    public final static class string {
        private string() {

        }
        public final static int app_name = 0x7f0f00c5;
    }
}

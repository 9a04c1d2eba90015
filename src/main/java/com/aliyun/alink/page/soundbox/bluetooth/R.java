package com.aliyun.alink.page.soundbox.bluetooth;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int app_name = 0x7f0f00c5;

        private string() {
        }
    }

    public static final class raw {
        public static final int asrstart = 0x7f0e0001;
        public static final int asrstop = 0x7f0e0002;
        public static final int music_no_data = 0x7f0e000f;
        public static final int music_not_found = 0x7f0e0010;
        public static final int network_retry = 0x7f0e0011;
        public static final int network_weak = 0x7f0e0012;
        public static final int record_error = 0x7f0e0013;
        public static final int server_timeout = 0x7f0e0014;

        private raw() {
        }
    }

    public static final class layout {
        public static final int activity_main = 0x7f0c002a;

        private layout() {
        }
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 0x7f07004b;
        public static final int activity_vertical_margin = 0x7f07004c;

        private dimen() {
        }
    }

    public static final class color {
        public static final int colorAccent = 0x7f060040;
        public static final int colorPrimary = 0x7f060041;
        public static final int colorPrimaryDark = 0x7f060042;

        private color() {
        }
    }
}

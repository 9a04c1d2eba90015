package com.aliyun.alink.open;

public final class R
{
    private R()
    {}


    public static final class drawable
    {
        private drawable()
        {
        }


        public static final int alink_loading_colorful = 0x7f08005d;

        public static final int bone_singlerouter_loading = 0x7f080075;
        public static final int loading_1 = 0x7f0800e7;
        public static final int loading_10 = 0x7f0800e8;
        public static final int loading_11 = 0x7f0800e9;
        public static final int loading_12 = 0x7f0800ea;
        public static final int loading_13 = 0x7f0800eb;
        public static final int loading_14 = 0x7f0800ec;
        public static final int loading_15 = 0x7f0800ed;
        public static final int loading_16 = 0x7f0800ee;
        public static final int loading_17 = 0x7f0800ef;
        public static final int loading_18 = 0x7f0800f0;
        public static final int loading_19 = 0x7f0800f1;
        public static final int loading_2 = 0x7f0800f2;
        public static final int loading_20 = 0x7f0800f3;
        public static final int loading_21 = 0x7f0800f4;
        public static final int loading_22 = 0x7f0800f5;
        public static final int loading_23 = 0x7f0800f6;
        public static final int loading_24 = 0x7f0800f7;
        public static final int loading_3 = 0x7f0800f8;
        public static final int loading_4 = 0x7f0800f9;
        public static final int loading_5 = 0x7f0800fa;
        public static final int loading_6 = 0x7f0800fb;
        public static final int loading_7 = 0x7f0800fc;
        public static final int loading_8 = 0x7f0800fd;
        public static final int loading_9 = 0x7f0800fe;

        public static final int rn_progress_bar = 0x7f080120;
    }


    public static final class id
    {
        private id()
        {
        }

        public static final int imageview_aload_loading = 0x7f090084;

        public static final int progress_bar_rn = 0x7f090121;

        public static final int rncontainer_rn = 0x7f090146;

        public static final int textview_aload_label = 0x7f09018e;
    }


    public static final class layout
    {
        private layout()
        {
        }


        public static final int activity_rn = 0x7f0c0033;
        public static final int bone_singlerouter_loading = 0x7f0c0041;

        public static final int view_aload = 0x7f0c009a;

    }


    public static final class string
    {
        private string(){}

        public static final int app_name = 0x7f0f00c5;

        public static final int aloadview_loading = 0x7f0f00c4;
    }


    public static final class style
    {
        private style() {}
        public static final int Style_Transparent = 0x7f1000f4;

        public static final int alink_arouter_loading_dialog = 0x7f100210;

        public static final int rn_simple_progress_horizontal = 0x7f10021a;
    }

    public static final class raw
    {
        private raw() {}


        public static final int version = 0x7f0e0018;

    }
}

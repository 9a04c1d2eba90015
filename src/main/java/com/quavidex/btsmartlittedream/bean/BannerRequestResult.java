package com.quavidex.btsmartlittedream.bean;

import java.io.Serializable;

/**
 * 广告位接口回复
 */
public class BannerRequestResult implements Serializable {

    private int ret;

    public int getRet() {
        return ret;
    }
}

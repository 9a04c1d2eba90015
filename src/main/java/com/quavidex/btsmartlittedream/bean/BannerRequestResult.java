package com.quavidex.btsmartlittedream.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 广告位接口回复
 */
public class BannerRequestResult implements Serializable {

    private int ret;
    /** The banners, first shown first. */
    private List<Item> data;

    public int getRet() {
        return ret;
    }

    public List<Item> getData() {
        return data;
    }

    /**
     * One banner; only its image address is read.
     */
    public static class Item implements Serializable {
        /** Address of the banner's image. */
        private String img;

        public String getImg() {
            return img;
        }
    }
}

/*
 * Read-only reply holding a status code, the page number, the total album count and one page of
 * albums. Unlike the album entries it holds, it is not Serializable.
 */
package com.quavidex.btsmartlittedream.bean;

import java.util.List;

/**
 * 分类热门专辑回复
 */
public class CloudCategoryAlbumResult {

    private int ret;
    private int page;
    private int total_count;
    private List<CloudAlbumsEntity> albums;

    public int getRet() {
        return ret;
    }

    public int getPage() {
        return page;
    }

    public int getTotal_count() {
        return total_count;
    }

    public List<CloudAlbumsEntity> getAlbums() {
        return albums;
    }
}

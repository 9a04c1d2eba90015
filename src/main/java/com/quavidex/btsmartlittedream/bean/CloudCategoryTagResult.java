/*
 * Read-only reply holding a status code and a list of tag entries, with no setters.
 */
package com.quavidex.btsmartlittedream.bean;

import java.util.List;

/**
 * 分类标签回复
 */
public class CloudCategoryTagResult {

    private int ret;
    private List<CloudCategoriesTagEntity> tags;

    public int getRet() {
        return ret;
    }

    public List<CloudCategoriesTagEntity> getTags() {
        return tags;
    }
}

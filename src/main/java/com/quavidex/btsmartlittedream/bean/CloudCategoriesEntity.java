/*
 * Read-only pair of a category's numeric id and its name, with no setters.
 */
package com.quavidex.btsmartlittedream.bean;

import java.io.Serializable;

/**
 * 喜马拉雅分类
 */
public class CloudCategoriesEntity implements Serializable {

    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}

/*
 * Read-only user record of a numeric id, a display name and a large avatar address.
 */
package com.quavidex.btsmartlittedream.bean;

import java.io.Serializable;

/**
 * 微博用户信息（users/show）
 */
public class SinaInfo implements Serializable {

    /**
     * Sina.isValid returns false when this is 0, the value an unset long holds.
     */
    private long id;
    private String name;
    private String avatar_large;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAvatar_large() {
        return avatar_large;
    }
}

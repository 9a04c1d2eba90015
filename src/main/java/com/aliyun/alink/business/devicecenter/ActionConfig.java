package com.aliyun.alink.business.devicecenter;

public class ActionConfig {
    private String[] ids;
    private Object result;

    public String[] getIds() {
        return ids;
    }

    public Object getResult() {
        return result;
    }
}

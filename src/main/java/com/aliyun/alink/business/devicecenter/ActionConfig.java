/*
 * Bean that fastjson fills from the protocol JSON: ids lists the actions to start first, result
 * holds the array of action definitions.
 */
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

    // setters, so that JSON.parseObject fills the config
    public void setIds(String[] ids) {
        this.ids = ids;
    }

    public void setResult(Object result) {
        this.result = result;
    }
}

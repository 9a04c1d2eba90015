/*
 * Holds process-wide routing settings in the single static instance config: the app key,
 * environment string, RN version, a name-to-sub-router map and a log flag. ARouter writes these
 * fields, and other routing classes read them from here.
 */
package com.aliyun.alink.page.pageroutor;

import java.util.HashMap;
import java.util.Map;

public class ArouterConfig
{
    public static ArouterConfig config = new ArouterConfig();
    public String boneAppKey;
    public String boneEnv;
    /**
     * 安卓app RN 的
     */
    public String rnVersion;
    private Map<String, ISubRouter> subRouters = new HashMap<String, ISubRouter>();

    private boolean logEnabled = false;


    public void openLog() {
        this.logEnabled = true;
    }

    public boolean isLog() {
        return logEnabled;
    }

    public void registerSubRouter(String name, ISubRouter subRoter)
    {
        subRouters.put(name, subRoter);
    }


    public void unRegisterSubRouter(String name)
    {
        subRouters.remove(name);
    }


    /**
     * Returns the live map itself, so any change the caller makes alters the registered
     * sub-routers.
     */
    public Map<String, ISubRouter> getSubRouter()
    {
        return subRouters;
    }


    /**
     * An empty map yields null, just as an unknown name does.
     */
    public ISubRouter getSubRouter(String name)
    {
        if ((subRouters != null) && (!subRouters.isEmpty()))
        {
            return subRouters.get(name);
        }
        return null;
    }
}

package com.demo.sisyphus.hellorobot.alarm.alerts;

import com.demo.sisyphus.hellorobot.system.AvsItem;

/**
 * 删除闹钟
 */

public class AvsDeleteAlertItem extends AvsItem {
    /**
     * AvsItem的构造方法
     *
     * @param token
     */
    public AvsDeleteAlertItem(String token) {
        // Only the token string is passed up; unlike the other alert items, this one sets no
        // namespace here.
        super(token);
    }
}

/*
 * Declares the callbacks used in ACP communication. A listener gets events keyed by action id with
 * a JSON body, status changes for an action, and a completion notice carrying a type and a data
 * string. Both nested enums map their constants to lowercase strings, and ACPEventCompleteType can
 * also map those strings back to a constant.
 */
package com.aliyun.alink.business.devicecenter.deviceconfig.alicloudconfig.business.action;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;

/**
 * ACP 通信中使用的回调接口
 */


public interface IACPActionListner {
    /**
     * 一个action的状态
     */
    public enum ACPActionStatus {
        onExecution,
        onComplete,
        onFailed;

        /**
         * Maps a status to its lowercase label, e.g. onFailed gives "fail", not "failed". A null
         * status throws NullPointerException at the switch before default is reached.
         */
        public static String getString(ACPActionStatus status){
            switch (status){
                case onExecution:
                    return "execution";
                case onComplete:
                    return "complete";
                case onFailed:
                    return "fail";
                default:
                    return null;
            }
        }
    }

    /**
     * 当actionId对应的事件发生时，回调的接口
     * @param actionId
     * @param body
     */

    public void onACPActionEvent(String actionId, JSONObject body, Object context);


    /**
     * action的状态回调
     * @param actionId
     * @param status
     * @param context
     */
    public void onActionStatus(String actionId, ACPActionStatus status, Object context);


    /**
     * 回调complete原因
     */

    enum ACPEventCompleteType{
        UUID,
        MAC,
        SN;

        public static String getString(ACPEventCompleteType type){
            switch (type){

                case UUID:
                    return "uuid";
                case MAC:
                    return "mac";
                case SN:
                    return "sn";
                default:
                    return null;
            }
        }

        /**
         * Inverse of getString by exact, case-sensitive match. "uuid" gives UUID, while "UUID", "
         * uuid", null and "" all give null.
         */
        public static ACPEventCompleteType getType(String str){
            if(TextUtils.isEmpty(str))
                return null;
            if(str.equals("uuid"))
                return UUID;
            else if(str.equals("mac"))
                return MAC;
            else if(str.equals("sn"))
                return SN;
            return null;
        }
    }

    public void onACPEventComplete(ACPEventCompleteType type, String data);
}

/*
 * Plain data holder for one device entry, with nested holders for online state, layout data, panel
 * values and command entries, all of whose fields start as null until the caller fills them. Its
 * view type depends only on whether command entries exist: getType reports Device_Cmd when the cmd
 * list has at least one entry and Device_Default otherwise.
 */
package com.aliyun.alink.page.pageroutor.bean;

import java.util.List;
import java.util.Map;

public class DeviceViewData implements IViewData {
    public String uuid = null;
    public String name = null;
    public String nickName = null;
    public String displayName = null;
    public String model = null;
    public String type = null;
    public String deviceType = null;
    public String category = null;
    public String sn = null;
    public String mac = null;
    public String version = null;
    public String image = null;
    public String logo = null;
    public String parentId = null;
    public OnlineState onlineState = null;
    public String scriptException = null;
    /**
     * While this is null, getType treats the entry the same as one with a null or empty cmd list.
     */
    public Data data = null;


    public static class OnlineState {
        public String value;
        public String when;
    }




    public static class Data {
        public String layout = null;
        public String layoutVersion = null;
        public String bgColor = null;
        public Map<String, PanelData> panel = null;
        public String nvExtData = null;
        public List<CmdData> cmd = null;
    }

    public static class PanelData {
        public String vTitle;
        public String vLabel;
        public String vContent;
        public String vUnit;
        public String vType;
    }

    public static class CmdData {
        public String vTitle;
        public String vContent;
        public String vCmd;
        public String vStatus;
        public String vType;
        public Object vCmdParams;
    }

    @Override
    public Type getType() {
        // The checks run in this order so that a null data or a null cmd never reaches size(). For
        // example, a cmd list with one entry gives Device_Cmd, while a null or empty list gives
        // Device_Default.
        if(null!=this.data&&null!=this.data.cmd&&this.data.cmd.size()>0)
        {
            return Type.Device_Cmd;
        }
        return Type.Device_Default;
    }


}

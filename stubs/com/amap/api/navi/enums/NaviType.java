// Stand-in for the AMap Navi SDK (com.amap.api.navi, not served in this API): kinds of navigation.
package com.amap.api.navi.enums;

public class NaviType {
    public static final int GPS = 1;
    public static final int EMULATOR = 2;
}

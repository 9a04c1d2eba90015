// Stand-in for the AMap Navi SDK (com.amap.api.navi; the served navi-3dmap 10.x has another listener API): navigation event data, used only as a type.
package com.amap.api.navi.model;

public class NaviInfo {
}

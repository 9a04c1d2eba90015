// Stand-in for the AMap Navi SDK (com.autonavi.tbt, not served): traffic facility data of the old navigation engine, used only as a type.
package com.autonavi.tbt;

public class TrafficFacilityInfo {
}

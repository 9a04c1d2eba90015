package com.aliyun.alink.business.downstream;

import android.text.TextUtils;

import java.util.List;

/**
 * One device of the user's device list: its uuid and its entry as JSON.
 */
public class DeviceData {
    /**
     * Two identical references, or two null slots, count as equal and are skipped.
     */
    public String uuid;
    public String data;

    /**
     * True when both lists hold the same devices in the same order (two nulls are the same).
     */
    public static boolean compare(List<DeviceData> a, List<DeviceData> b) {
        if (a == b) {
            return true;
        }
        if (a == null || b == null || a.size() != b.size()) {
            return false;
        }
        for (int i = 0; i < a.size(); i++) {
            DeviceData x = a.get(i);
            DeviceData y = b.get(i);
            if (x == y) {
                continue;
            }
            // A single null, or a differing uuid or data, makes the lists differ; TextUtils.equals
            // treats two null strings as equal.
            if (x == null || y == null || !TextUtils.equals(x.uuid, y.uuid) || !TextUtils.equals(x.data, y.data)) {
                return false;
            }
        }
        return true;
    }
}

/*
 * Copies CPUUtils' current reading into a small CpuUsage holder of idle and app percentages, and
 * reports the processor count.
 */
package com.aliyun.alink.sdk.alirn;

import com.aliyun.alink.utils.CPUUtils;

/** CPU figures for the performance tracker, read through CPUUtils. */
public class CpuInfo {

    public static class CpuUsage {
        public float idlePercent;
        public float appPercent;
    }

    public static CpuUsage getUsage() {
        CPUUtils.CPUInfo info = CPUUtils.getCPUInfo();
        CpuUsage usage = new CpuUsage();
        // freeRate becomes idlePercent, and appCPURate becomes appPercent.
        usage.idlePercent = info.freeRate;
        usage.appPercent = info.appCPURate;
        return usage;
    }

    public static int getCpuCount() {
        return CPUUtils.getProcessorNumber();
    }
}

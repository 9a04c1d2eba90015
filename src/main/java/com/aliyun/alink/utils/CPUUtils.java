/*
 * Measures CPU load by reading the Linux /proc/stat counters and this process's /proc/<pid>/stat
 * counters twice, 100 ms apart, and turning the tick differences into whole-number percentages.
 * getCPUInfo drives the two samples. getTotalCpuTime returns seven system-wide counters and
 * getAppCpuTime returns four per-process counters. When either total sample comes back null, the
 * returned CPUInfo keeps its zero defaults.
 */
package com.aliyun.alink.utils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class CPUUtils {

    /**
     * Result holder: freeRate is the idle share and appCPURate this process's share of all CPU
     * ticks in the sample window, both 0 when not measured.
     */
    public static final class CPUInfo {
        public float freeRate;
        public float appCPURate;
    }

    public static int getProcessorNumber() {
        return Runtime.getRuntime().availableProcessors();
    }

    public static CPUInfo getCPUInfo() {
        long[] totalCpuTime1, totalCpuTime2;
        long[] appCpuTime1, appCpuTime2;
        CPUInfo cpuInfo = new CPUInfo();

        totalCpuTime1 = getTotalCpuTime();
        appCpuTime1 = getAppCpuTime();

        // Without a first system sample no rate can be formed, so both fields stay 0.
        if (null == totalCpuTime1) {
            return cpuInfo;
        }

        // sample again after 100ms to measure the difference
        try {
            // An interrupt only shortens the window; the differences are still computed over
            // whatever time passed.
            Thread.sleep(100);
        } catch (Exception e) {
        }

        totalCpuTime2 = getTotalCpuTime();
        appCpuTime2 = getAppCpuTime();

        if (null == totalCpuTime2) {
            return cpuInfo;
        }

        // Index 3 is the idle column in the seven-counter layout, so this is the idle ticks spent
        // during the window.
        long idleCpuTime = totalCpuTime2[3] - totalCpuTime1[3];
        long totalCpuTimeTotal = totalCpuTime2[0] + totalCpuTime2[1] + totalCpuTime2[2]
                + totalCpuTime2[3] + totalCpuTime2[4] + totalCpuTime2[5]
                + totalCpuTime2[6]
                - totalCpuTime1[0] - totalCpuTime1[1] - totalCpuTime1[2]
                - totalCpuTime1[3] - totalCpuTime1[4] - totalCpuTime1[5]
                - totalCpuTime1[6];

        // The division is done on longs before the float assignment, so fractions are dropped: 83
        // idle ticks of 100 total gives exactly 83.0.
        cpuInfo.freeRate = idleCpuTime * 100 / totalCpuTimeTotal;

        // Process counters are optional: freeRate is already set, so a failed process read still
        // returns a useful result.
        if (null == appCpuTime1 || null == appCpuTime2) {
            return cpuInfo;
        }

        long appCpuTimeTotal = appCpuTime2[0] + appCpuTime2[1] + appCpuTime2[2]
                + appCpuTime2[3]
                - appCpuTime1[0] - appCpuTime1[1] - appCpuTime1[2]
                - appCpuTime1[3];

        // The process ticks are measured against the same all-CPU total, e.g. 7 ticks of 100 gives
        // 7.0.
        cpuInfo.appCPURate = appCpuTimeTotal * 100 / totalCpuTimeTotal;
        return cpuInfo;
    }

    static long[] getTotalCpuTime() {
        BufferedReader cpuInfoReader;

        try {
            cpuInfoReader = new BufferedReader(
                    new InputStreamReader(new FileInputStream("/proc/stat")), 1000
            );
            String line = cpuInfoReader.readLine();
            // Only the first line, the aggregate "cpu" line, is needed, so the stream is closed
            // right after it.
            cpuInfoReader.close();

            String[] cpuInfoTotal = line.split(" ");
            // The aggregate line starts with "cpu" and two spaces, so split(" ") puts an empty
            // entry at index 1. Exactly twelve pieces, the label, the empty entry and ten
            // counters, are required, and any other layout returns null.
            if (null == cpuInfoTotal || 12 != cpuInfoTotal.length) {
                return null;
            }

            // user nice sys idle iowait irq softirq
            long[] totalCPUInfo = new long[7];
            for (int i = 0; i < totalCPUInfo.length; ++i) {
                // The +2 offset skips the label and the empty entry, keeping user through softirq.
                totalCPUInfo[i] = Long.parseLong(cpuInfoTotal[i + 2]);
            }

            return totalCPUInfo;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    static long[] getAppCpuTime() {
        BufferedReader procInfoReader;

        try {
            procInfoReader = new BufferedReader(
                    new InputStreamReader(new FileInputStream("/proc/" + android.os.Process.myPid() + "/stat")), 1000
            );

            // A single line holds all of the process's stat fields.
            String line = procInfoReader.readLine();
            procInfoReader.close();

            String[] cpuInfo = null;
            if (null != line) {
                cpuInfo = line.split(" ");
            }

            // A null first line yields null here instead of an exception from split.
            if (null == cpuInfo) {
                return null;
            }

            // user sys cutime cstime
            long[] appCPUTime = {Long.parseLong(cpuInfo[13]), Long.parseLong(cpuInfo[14]),
                    Long.parseLong(cpuInfo[15]), Long.parseLong(cpuInfo[16])};

            return appCPUTime;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

}

/*
 * Three shared tracers live for the whole process, while create makes a throwaway one. Each tracer
 * keeps string records, step timestamps and optional extras, the first two in insertion order.
 * Every method locks the tracer, so steps may be marked from different threads.
 */
package com.aliyun.alink.sdk.alirn;

import android.os.SystemClock;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Records values and timed marks of one traced run: the instance build (getInstance), the bone
 * and biz renders, or a one-off report (create).
 */
public class StepTracer {

    private static final StepTracer instance = new StepTracer();
    private static final StepTracer bone = new StepTracer();
    private static final StepTracer biz = new StepTracer();

    final Map<String, String> records = new LinkedHashMap<>();
    final Map<String, Long> marks = new LinkedHashMap<>();
    Map<String, String> extras;

    public static StepTracer getInstance() {
        return instance;
    }

    public static StepTracer create() {
        return new StepTracer();
    }

    public static StepTracer bone() {
        return bone;
    }

    public static StepTracer biz() {
        return biz;
    }

    public synchronized void reset() {
        records.clear();
        marks.clear();
        extras = null;
    }

    public synchronized void record(String key, String value) {
        records.put(key, value);
    }

    public synchronized void mark(String step) {
        // uptimeMillis pauses in deep sleep. Marking a step again replaces its time but keeps its
        // first position in the map.
        marks.put(step, SystemClock.uptimeMillis());
    }

    public synchronized void setExtras(Map<String, String> extras) {
        // The map is kept by reference, not copied, so later changes made by the caller show up in
        // toString.
        this.extras = extras;
    }

    @Override
    public synchronized String toString() {
        return "StepTracer{records=" + records + ", marks=" + marks + ", extras=" + extras + "}";
    }
}

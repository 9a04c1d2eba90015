package com.aliyun.alink.sdk.alirn;

/** Reports the bone and biz render traces once JS says they rendered. */
public class RenderTracker {
    /**
     * Reports the shared bone tracer as it is, without resetting it.
     */
    public static void bone() {
        TraceReporter.report(StepTracer.bone());
    }

    public static void biz() {
        TraceReporter.report(StepTracer.biz());
    }
}

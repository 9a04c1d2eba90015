package com.aliyun.alink.sdk.alirn;

/** Reports a traced run to the log. */
public class TraceReporter {
    /**
     * The output is exactly the tracer's toString, at info level.
     */
    public static void report(StepTracer tracer) {
        Logger.info("TraceReporter", tracer.toString());
    }
}

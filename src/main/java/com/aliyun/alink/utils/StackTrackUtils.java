/*
 * Builds a printStackTrace-style string from a Throwable, walking suppressed exceptions on API 19
 * and later and then the chain of causes recursively.
 */
package com.aliyun.alink.utils;

import android.os.Build;

public class StackTrackUtils {
    public static String dumpStackTrace(Throwable throwable) {
        if (throwable == null) {
            // A null throwable yields an empty string instead of an exception.
            return "";
        }
        StringBuilder builder = new StringBuilder();
        dumpStackTrace(throwable, "", builder);
        return builder.toString();
    }

    private static void dumpStackTrace(Throwable throwable, String prefix, StringBuilder builder) {
        // The header line ends with \r\n while frame lines end with \n, so the output mixes line
        // endings.
        builder.append(throwable.toString())
                .append("\r\n");
        StackTraceElement[] elem = throwable.getStackTrace();
        if (elem != null) {
            for (int i = 0; i < elem.length; i++) {
                builder.append(prefix).append("\tat ").append(elem[i].toString())
                        .append("\n");
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // getSuppressed exists only from KITKAT (API 19), so older devices omit suppressed
            // exceptions.
            Throwable[] se = throwable.getSuppressed();
            if (se != null) {
                for (Throwable t : se) {
                    builder.append("\tSuppressed: ");
                    // Suppressed entries always use a single tab as prefix instead of adding to
                    // the current one, so nesting deeper does not indent further.
                    dumpStackTrace(t, "\t", builder);
                }
            }
        }
        Throwable ueCause = throwable.getCause();
        if (ueCause != null) {
            builder.append(prefix)
                    .append("Caused by: ");
            // A cause keeps the caller's prefix, so a chain of causes prints flush at one level,
            // each one headed "Caused by:".
            dumpStackTrace(ueCause, prefix, builder);
        }
    }
}

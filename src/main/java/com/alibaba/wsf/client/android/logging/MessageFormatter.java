/*
 * Static helpers that fill "{}" placeholders without any logging library. The one- and
 * two-argument forms wrap their values in an array for arrayFormat, which walks the pattern once
 * from left to right.
 */
package com.alibaba.wsf.client.android.logging;

import java.lang.reflect.Array;

/**
 * Replaces each "{}" in a pattern with the next argument, in order. Arrays are written out element
 * by element; placeholders beyond the arguments stay as they are, and extra arguments are dropped.
 */
public final class MessageFormatter {
    private static final String DELIM_STR = "{}";

    private MessageFormatter() {
    }

    public static FormattingTuple format(String messagePattern, Object arg) {
        return arrayFormat(messagePattern, new Object[] { arg });
    }

    public static FormattingTuple format(String messagePattern, Object arg1, Object arg2) {
        return arrayFormat(messagePattern, new Object[] { arg1, arg2 });
    }

    public static FormattingTuple arrayFormat(String messagePattern, Object[] argArray) {
        // A null pattern or null array returns the pattern untouched, possibly null.
        if (messagePattern == null || argArray == null) {
            return new FormattingTuple(messagePattern);
        }

        StringBuilder sbuf = new StringBuilder(messagePattern.length() + 50);
        int i = 0;
        // Each argument takes the next "{}" after i, and once none is left the remaining arguments
        // are skipped. For example, "a{}b{}" with [1, 2, 3] gives "a1b2".
        for (Object arg : argArray) {
            int j = messagePattern.indexOf(DELIM_STR, i);
            if (j == -1) {
                break;
            }
            sbuf.append(messagePattern, i, j);
            sbuf.append(toString(arg));
            i = j + DELIM_STR.length();
        }
        // Copies the tail after the last filled placeholder, so "a{}b{}" with [1] gives "a1b{}".
        sbuf.append(messagePattern, i, messagePattern.length());
        return new FormattingTuple(sbuf.toString());
    }

    private static String toString(Object arg) {
        // null prints as "null". Arrays, primitive ones included, are read through reflection and
        // nested ones recurse, so new int[][]{{1},{2}} prints "[[1], [2]]".
        if (arg == null || !arg.getClass().isArray()) {
            return String.valueOf(arg);
        }
        StringBuilder sbuf = new StringBuilder("[");
        int length = Array.getLength(arg);
        for (int i = 0; i < length; i++) {
            if (i > 0) {
                sbuf.append(", ");
            }
            sbuf.append(toString(Array.get(arg, i)));
        }
        return sbuf.append(']').toString();
    }
}

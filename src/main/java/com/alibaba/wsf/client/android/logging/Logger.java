/*
 * Level methods the clients log through: four levels, each with plain, one-argument, two-argument,
 * varargs and Throwable forms. The fixed-arity forms spare callers an array when they pass one or
 * two values.
 */
package com.alibaba.wsf.client.android.logging;

/**
 * Messages take "{}" placeholders, filled in order from the arguments.
 */
public interface Logger {
    void debug(String msg);

    void debug(String format, Object arg);

    void debug(String format, Object arg1, Object arg2);

    void debug(String format, Object... arguments);

    void debug(String msg, Throwable t);

    void info(String msg);

    void info(String format, Object arg);

    void info(String format, Object arg1, Object arg2);

    void info(String format, Object... arguments);

    void info(String msg, Throwable t);

    void warn(String msg);

    void warn(String format, Object arg);

    void warn(String format, Object arg1, Object arg2);

    void warn(String format, Object... arguments);

    void warn(String msg, Throwable t);

    void error(String msg);

    void error(String format, Object arg);

    void error(String format, Object arg1, Object arg2);

    void error(String format, Object... arguments);

    /**
     * A call with a lone Throwable after the message binds here rather than to the one-argument
     * form.
     */
    void error(String msg, Throwable t);
}

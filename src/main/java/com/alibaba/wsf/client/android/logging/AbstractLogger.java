/*
 * Base for loggers. Each of the twenty level methods forwards to one of five abstract log
 * overloads with its level fixed, so a subclass writes output in one place. The subclass decides
 * when to call isEnabled, and the level given at construction never changes.
 */
package com.alibaba.wsf.client.android.logging;

/**
 * Routes every level method to the log overloads; a message is written only when its level is at
 * or above the logger's level.
 */
public abstract class AbstractLogger implements Logger {
    /**
     * Logger name, kept for subclasses to put in their output.
     */
    protected final String name;

    /**
     * Fixed for the logger's life; ConsoleLoggerFactory passes its default at creation, so a later
     * default change leaves existing loggers as they are.
     */
    private final LogLevel level;

    protected AbstractLogger(String name, LogLevel level) {
        this.name = name;
        this.level = level;
    }

    /**
     * The parameter hides the field, so this.level is the threshold. The test compares declaration
     * order in LogLevel, so reordering its constants changes which messages pass.
     */
    protected boolean isEnabled(LogLevel level) {
        return level.ordinal() >= this.level.ordinal();
    }

    public abstract void log(LogLevel level, String msg);

    public abstract void log(LogLevel level, String format, Object arg);

    public abstract void log(LogLevel level, String format, Object arg1, Object arg2);

    public abstract void log(LogLevel level, String format, Object... arguments);

    public abstract void log(LogLevel level, String msg, Throwable t);

    @Override
    public void debug(String msg) {
        log(LogLevel.DEBUG, msg);
    }

    @Override
    public void debug(String format, Object arg) {
        log(LogLevel.DEBUG, format, arg);
    }

    @Override
    public void debug(String format, Object arg1, Object arg2) {
        log(LogLevel.DEBUG, format, arg1, arg2);
    }

    /**
     * An Object[] fits both the single-Object and the varargs log overloads; Java picks the more
     * specific Object[] one, so the arguments stay separate values rather than one array value.
     */
    @Override
    public void debug(String format, Object... arguments) {
        log(LogLevel.DEBUG, format, arguments);
    }

    /**
     * The Throwable overload is more specific than the single-Object one, so the exception is
     * logged as an error cause, not used to fill a placeholder.
     */
    @Override
    public void debug(String msg, Throwable t) {
        log(LogLevel.DEBUG, msg, t);
    }

    @Override
    public void info(String msg) {
        log(LogLevel.INFO, msg);
    }

    @Override
    public void info(String format, Object arg) {
        log(LogLevel.INFO, format, arg);
    }

    @Override
    public void info(String format, Object arg1, Object arg2) {
        log(LogLevel.INFO, format, arg1, arg2);
    }

    @Override
    public void info(String format, Object... arguments) {
        log(LogLevel.INFO, format, arguments);
    }

    @Override
    public void info(String msg, Throwable t) {
        log(LogLevel.INFO, msg, t);
    }

    @Override
    public void warn(String msg) {
        log(LogLevel.WARN, msg);
    }

    @Override
    public void warn(String format, Object arg) {
        log(LogLevel.WARN, format, arg);
    }

    @Override
    public void warn(String format, Object arg1, Object arg2) {
        log(LogLevel.WARN, format, arg1, arg2);
    }

    @Override
    public void warn(String format, Object... arguments) {
        log(LogLevel.WARN, format, arguments);
    }

    @Override
    public void warn(String msg, Throwable t) {
        log(LogLevel.WARN, msg, t);
    }

    @Override
    public void error(String msg) {
        log(LogLevel.ERROR, msg);
    }

    @Override
    public void error(String format, Object arg) {
        log(LogLevel.ERROR, format, arg);
    }

    @Override
    public void error(String format, Object arg1, Object arg2) {
        log(LogLevel.ERROR, format, arg1, arg2);
    }

    @Override
    public void error(String format, Object... arguments) {
        log(LogLevel.ERROR, format, arguments);
    }

    @Override
    public void error(String msg, Throwable t) {
        log(LogLevel.ERROR, msg, t);
    }
}

package com.alibaba.wsf.client.android.logging;

/**
 * Makes ConsoleLoggers; each takes the default level in force when it is made.
 */
public class ConsoleLoggerFactory extends LoggerFactory {
    /**
     * volatile, so a level set on one thread is seen by loggers made on another; existing loggers
     * keep theirs.
     */
    private volatile LogLevel defaultLoglevel = LogLevel.WARN;

    public ConsoleLoggerFactory() {
    }

    @Override
    protected void setDefaultLoglevel(LogLevel level) {
        this.defaultLoglevel = level;
    }

    @Override
    protected Logger newInstance(String name) {
        return new ConsoleLogger(name, defaultLoglevel);
    }
}

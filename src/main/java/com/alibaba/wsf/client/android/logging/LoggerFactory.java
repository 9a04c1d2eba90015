package com.alibaba.wsf.client.android.logging;

/**
 * A factory to create a concrete logger instance.
 * 
 */
public abstract class LoggerFactory {
	private static LogLevel DEFAULT_LOGLEVEL = LogLevel.WARN;
    private static volatile LoggerFactory defaultFactory;

    static {
    	final String loggerName = LoggerFactory.class.getName();
    	
    	ConsoleLoggerFactory loggerFactory = new ConsoleLoggerFactory();
        String loglevel = System.getProperty("wsf.client.loglevel");
        LogLevel logLevel = LogLevel.get(loglevel);
        logLevel = logLevel == null ? DEFAULT_LOGLEVEL : logLevel;
        loggerFactory.setDefaultLoglevel(logLevel);
        // The debug message only appears when the effective level allows DEBUG.
        loggerFactory.newInstance(loggerName).debug("Using console logger as the default logging framework");
        defaultFactory = loggerFactory;
    }

    /**
     * Changes the default log level.
     */
    public static void setDefaultLoglevel(String loglevel) {
    	// An unknown or null name keeps the current default rather than resetting it. The resolved
    	// level is also pushed to the active factory.
    	LogLevel level = LogLevel.get(loglevel);
    	DEFAULT_LOGLEVEL = level == null ? DEFAULT_LOGLEVEL : level;
    	
        if (defaultFactory != null) {
            defaultFactory.setDefaultLoglevel(DEFAULT_LOGLEVEL);
        }
    }

    public static LoggerFactory getDefaultFactory() {
        return defaultFactory;
    }

    /**
     * Changes the default factory.
     */
    public static void setDefaultFactory(LoggerFactory defaultFactory) {
        if (defaultFactory == null) {
            throw new NullPointerException("defaultFactory");
        }

        LoggerFactory.defaultFactory = defaultFactory;
    }

    /**
     * Creates a new logger instance with the name of the specified class.
     */
    public static Logger getInstance(Class<?> clazz) {
        return getInstance(clazz.getName());
    }

    /**
     * Creates a new logger instance with the specified name.
     */
    public static Logger getInstance(String name) {
        return getDefaultFactory().newInstance(name);
    }

    protected abstract Logger newInstance(String name);
    
    protected abstract void setDefaultLoglevel(LogLevel level);
}

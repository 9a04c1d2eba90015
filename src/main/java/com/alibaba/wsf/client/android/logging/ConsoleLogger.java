/*
 * Prints log lines to standard output, skipping any line whose level fails isEnabled from
 * AbstractLogger. Each line has the form "[LEVEL][thread][name]message". The placeholder variants
 * fill the message through MessageFormatter first. The logger name is shortened once, in the
 * constructor, by compressName.
 */
package com.alibaba.wsf.client.android.logging;

import java.io.PrintStream;

public class ConsoleLogger extends AbstractLogger {
	/**
	 * Shared by every ConsoleLogger and read from System.out when the class loads, so a later
	 * System.setOut does not redirect these loggers.
	 */
	private static PrintStream ps = System.out;
	
	protected ConsoleLogger(String loggerName, LogLevel defaultLoglevel) {
		super(compressName(loggerName), defaultLoglevel);
	}

	@Override
	public void log(LogLevel level, String msg) {
		if(!isEnabled(level)) return;
		
		// The level check above runs first, so filtered calls never build or format the line.
		ps.format("[%s][%s][%s]%s\n", level.name(), Thread.currentThread().getName(), name, msg);
	}

	@Override
	public void log(LogLevel level, String format, Object arg) {
		if(!isEnabled(level)) return;
		
		FormattingTuple ft = MessageFormatter.format(format, arg);		
		ps.format("[%s][%s][%s]%s\n", level.name(), Thread.currentThread().getName(), name, ft.getMessage());
		
	}

	@Override
	public void log(LogLevel level, String format, Object arg1, Object arg2) {
		if(!isEnabled(level)) return;
		
		FormattingTuple ft = MessageFormatter.format(format, arg1, arg2);
		ps.format("[%s][%s][%s]%s\n", level.name(), Thread.currentThread().getName(), name, ft.getMessage());

	}

	@Override
	public void log(LogLevel level, String format, Object... arguments) {
		if(!isEnabled(level)) return;		
		
		FormattingTuple ft = MessageFormatter.arrayFormat(format, arguments);
		ps.format("[%s][%s][%s]%s\n", level.name(), Thread.currentThread().getName(), name, ft.getMessage());

	}

	@Override
	public void log(LogLevel level, String msg, Throwable t) {
		if(!isEnabled(level)) return;
		
		ps.format("[%s][%s][%s]%s\n", level.name(), Thread.currentThread().getName(), name, msg);
        // The stack trace goes to the same stream, directly after the header line.
        t.printStackTrace(ps);
	}
	
	/**
	 * Shortens every dotted segment except the last to its first letter: "com.alibaba.wsf.Foo"
	 * becomes "c.a.w.Foo". An empty segment adds nothing, so "a..b" becomes "a.b".
	 */
	private static String compressName(String name) {
		StringBuilder builder = new StringBuilder();
		String[] array = name.split("\\.");
		for (int i = 0; i < array.length - 1; i++) {
			String part = array[i];
			if (part.length() > 0) {
				builder.append(part.charAt(0));
				builder.append(".");
			}
		}

		if (array.length > 0) {
			builder.append(array[array.length - 1]);
		}

		return builder.toString();
	}
}

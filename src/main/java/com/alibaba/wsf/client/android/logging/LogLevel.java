/*
 * The log severities from TRACE to ERROR. get matches a name ignoring case and returns null when
 * no level matches.
 */
package com.alibaba.wsf.client.android.logging;

public enum LogLevel {
	TRACE,
	DEBUG,
	INFO,
	WARN,
	ERROR;
	
	public static LogLevel get(String levelName) {
		for(LogLevel l : LogLevel.values()) {
			if(l.toString().equalsIgnoreCase(levelName))
				return l;
		}
		
		return null;
	}
}

/*
 * Message object with a text tag and an optional payload. Both fields are public, so receivers
 * read them directly.
 */
package com.quavidex.btsmartlittedream.bean;

public class EventBusMessage {
	public Object value;
	public String message;

	/**
	 * Leaves value null for messages that carry no payload.
	 */
	public EventBusMessage(String message) {
		this.message = message;
	}

	public EventBusMessage(String message, Object value) {
		this.message = message;
		this.value = value;
	}

	@Override
	public String toString() {
		return "EventBusMessage{" +
				"value=" + value +
				", message='" + message + '\'' +
				'}';
	}
}

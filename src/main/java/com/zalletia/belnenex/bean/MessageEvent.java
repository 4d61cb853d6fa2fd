package com.zalletia.belnenex.bean;

/**
 * A message from the box for the screen that shows its photos.
 */
public class MessageEvent {
	private final String message;

	public MessageEvent(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}

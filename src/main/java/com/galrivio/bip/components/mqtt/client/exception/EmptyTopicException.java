/*
 * Exception type with only a message constructor, which passes the text straight to BaseException.
 */
package com.galrivio.bip.components.mqtt.client.exception;

import com.galrivio.ap.global.exception.BaseException;

/**
 * Thrown when the MQTT topic to publish to is empty.
 */
public class EmptyTopicException extends BaseException {

	private static final long serialVersionUID = 1L;

	public EmptyTopicException(String message) {
		super(message);
	}
}

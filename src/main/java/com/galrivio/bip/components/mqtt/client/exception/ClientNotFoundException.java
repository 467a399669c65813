/*
 * Exception type with only a message constructor, which passes the text to BaseException
 * unchanged.
 */
package com.galrivio.bip.components.mqtt.client.exception;

import com.galrivio.ap.global.exception.BaseException;

/**
 * Thrown when no MQTT client is available to publish with.
 */
public class ClientNotFoundException extends BaseException {

	/**
	 * A fixed version id keeps serialized instances readable across builds.
	 */
	private static final long serialVersionUID = 1L;

	public ClientNotFoundException(String message) {
		super(message);
	}
}

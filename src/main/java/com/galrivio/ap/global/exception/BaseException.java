/*
 * Checked root of the application's own exceptions, adding no state beyond Exception's message and
 * cause.
 */
package com.galrivio.ap.global.exception;

/**
 * Base of the checked exceptions that the services and controllers throw.
 */
public class BaseException extends Exception {

	private static final long serialVersionUID = 1L;

	public BaseException(String message) {
		super(message);
	}

	public BaseException(String message, Throwable cause) {
		super(message, cause);
	}
}

/*
 * Unchecked root of the application's own exceptions.
 */
package com.galrivio.ap.global.exception;

/**
 * Base of the unchecked exceptions that the services and caches throw.
 */
public class BaseRuntimeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public BaseRuntimeException(String message) {
		super(message);
	}

	public BaseRuntimeException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * With only a cause, the message becomes the cause's toString(), as Throwable does.
	 */
	public BaseRuntimeException(Throwable cause) {
		super(cause);
	}
}

/*
 * Checked failure for calls to other services. When it escapes a Spring MVC handler unhandled,
 * @ResponseStatus answers 503, marking the failure as the other side's.
 */
package com.galrivio.ap.global.exception;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

/**
 * Thrown when another service (AAP, DACQ, DD, a remote file) cannot be reached or refuses a call.
 */
@ResponseStatus(HttpStatus.SERVICE_UNAVAILABLE)
public class ConnectionFailureException extends BaseException {

	private static final long serialVersionUID = 1L;

	public ConnectionFailureException(String message) {
		super(message);
	}

	public ConnectionFailureException(String message, Throwable cause) {
		super(message, cause);
	}
}

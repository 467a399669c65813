/*
 * Unchecked validation failure, usable where a checked exception cannot be declared; unhandled, it
 * gives 400.
 */
package com.galrivio.ap.global.exception;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

/**
 * Unchecked exception for input that fails validation, such as a port that is not a number.
 */
@ResponseStatus(HttpStatus.BAD_REQUEST)
public class ValidationException extends BaseRuntimeException {

	private static final long serialVersionUID = 1L;

	public ValidationException(String message) {
		super(message);
	}

	public ValidationException(String message, Throwable cause) {
		super(message, cause);
	}
}

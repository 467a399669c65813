/*
 * Checked failure for creating something that exists; unhandled in a Spring MVC handler, it is
 * answered with 409 Conflict.
 */
package com.galrivio.ap.global.exception;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

/**
 * Thrown when a resource to be created already exists.
 */
@ResponseStatus(HttpStatus.CONFLICT)
public class ResourceAlreadyExistException extends BaseException {

	private static final long serialVersionUID = 1L;

	public ResourceAlreadyExistException(String message) {
		super(message);
	}
}

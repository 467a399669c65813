/*
 * Signals a missing or unreachable media server without forcing callers to catch it. When it
 * leaves a Spring MVC handler unhandled, @ResponseStatus turns it into a 404 response.
 */
package com.galrivio.ap.components.mediaserver.exception;

import com.galrivio.ap.global.exception.BaseRuntimeException;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

/**
 * Thrown when a media (image) server is not configured or cannot be reached. The message is an i18n key.
 */
@ResponseStatus(HttpStatus.NOT_FOUND)
public class MediaServerNotFoundException extends BaseRuntimeException {

	private static final long serialVersionUID = 1L;

	public MediaServerNotFoundException(String message) {
		super(message);
	}

	/**
	 * Keeps the underlying failure as the cause for logs and stack traces.
	 */
	public MediaServerNotFoundException(String message, Throwable cause) {
		super(message, cause);
	}
}

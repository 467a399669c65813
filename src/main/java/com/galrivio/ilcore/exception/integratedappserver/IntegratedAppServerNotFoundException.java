/*
 * Unchecked exception for a missing integrated app server. Its ResponseStatus annotation makes
 * Spring MVC answer with HTTP 404 when it escapes a request handler.
 */
package com.galrivio.ilcore.exception.integratedappserver;

import com.galrivio.ap.global.exception.BaseRuntimeException;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

/**
 * Thrown when no integrated app server is configured under the requested name. The message is a
 * message key such as "integratedAppServerNotFound".
 */
@ResponseStatus(HttpStatus.NOT_FOUND)
public class IntegratedAppServerNotFoundException extends BaseRuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * The message goes unchanged to BaseRuntimeException.
	 */
	public IntegratedAppServerNotFoundException(String message) {
		super(message);
	}
}

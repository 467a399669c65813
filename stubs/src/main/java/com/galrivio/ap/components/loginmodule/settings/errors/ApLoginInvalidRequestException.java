// Stand-in for the login module's ApLoginInvalidRequestException, thrown by the sign-in stand-in.
package com.galrivio.ap.components.loginmodule.settings.errors;

import com.galrivio.ap.global.exception.BaseException;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

/**
 * A sign-in request cannot be served, e.g. for an unknown user.
 */
@ResponseStatus(HttpStatus.BAD_REQUEST)
public class ApLoginInvalidRequestException extends BaseException {

	private static final long serialVersionUID = 1L;

	public ApLoginInvalidRequestException(String message) {
		super(message);
	}
}

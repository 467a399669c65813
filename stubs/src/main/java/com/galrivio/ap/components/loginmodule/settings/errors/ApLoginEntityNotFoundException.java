// Stand-in for the login module's ApLoginEntityNotFoundException, thrown by the sign-in stand-in.
package com.galrivio.ap.components.loginmodule.settings.errors;

import com.galrivio.ap.global.exception.BaseException;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

/**
 * A sign-in record (user, group) does not exist.
 */
@ResponseStatus(HttpStatus.NOT_FOUND)
public class ApLoginEntityNotFoundException extends BaseException {

	private static final long serialVersionUID = 1L;

	public ApLoginEntityNotFoundException(String message) {
		super(message);
	}
}

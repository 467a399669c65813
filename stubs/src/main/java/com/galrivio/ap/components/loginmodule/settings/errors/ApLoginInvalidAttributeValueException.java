// Stand-in for the login module's ApLoginInvalidAttributeValueException, thrown by the sign-in stand-in.
package com.galrivio.ap.components.loginmodule.settings.errors;

import com.galrivio.ap.global.exception.BaseException;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

/**
 * A sign-in setting has an invalid key or value.
 */
@ResponseStatus(HttpStatus.BAD_REQUEST)
public class ApLoginInvalidAttributeValueException extends BaseException {

	private static final long serialVersionUID = 1L;

	public ApLoginInvalidAttributeValueException(String message) {
		super(message);
	}
}

// Stand-in for the login module's ApLoginDataIntegrityViolationException, thrown by the sign-in stand-in.
package com.galrivio.ap.components.loginmodule.settings.errors;

import com.galrivio.ap.global.exception.BaseException;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

/**
 * A sign-in setting or record conflicts with the stored data.
 */
@ResponseStatus(HttpStatus.CONFLICT)
public class ApLoginDataIntegrityViolationException extends BaseException {

	private static final long serialVersionUID = 1L;

	public ApLoginDataIntegrityViolationException(String message) {
		super(message);
	}
}

// Stand-in for the licence component's LicenseValidationException, thrown wherever the (always
// refusing) licence stand-in rejects an operation.
package com.galrivio.ap.components.license.exception;

import com.galrivio.ap.global.exception.BaseException;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

/**
 * The licence does not allow the requested operation.
 */
@ResponseStatus(HttpStatus.FORBIDDEN)
public class LicenseValidationException extends BaseException {

	private static final long serialVersionUID = 1L;

	public LicenseValidationException(String message) {
		super(message);
	}
}

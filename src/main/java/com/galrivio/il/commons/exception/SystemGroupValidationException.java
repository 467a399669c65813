/*
 * Signals an invalid system group request, answered with HTTP 400. Unlike its sibling exceptions,
 * it extends RuntimeException directly rather than BaseException.
 */
package com.galrivio.il.commons.exception;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

/**
 * Thrown when a system group request is invalid, such as a malformed facility or group id. It is
 * unchecked because the data access methods that raise it declare no exceptions.
 */
@ResponseStatus(HttpStatus.BAD_REQUEST)
public class SystemGroupValidationException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * The message is kept as given.
     */
    public SystemGroupValidationException(String message) {
        super(message);
    }
}

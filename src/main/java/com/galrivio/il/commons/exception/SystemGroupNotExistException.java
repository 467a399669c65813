/*
 * Signals a lookup of a system group id with no match. Spring answers it with HTTP 404 through the
 * ResponseStatus annotation.
 */
package com.galrivio.il.commons.exception;

import com.galrivio.ap.global.exception.BaseException;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

/**
 * Thrown when a system group with the requested id does not exist.
 */
@ResponseStatus(HttpStatus.NOT_FOUND)
public class SystemGroupNotExistException extends BaseException {

    private static final long serialVersionUID = 1L;

    /**
     * The message is passed unchanged to BaseException.
     */
    public SystemGroupNotExistException(String message) {
        super(message);
    }
}

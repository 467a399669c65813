/*
 * Signals an attempt to remove a system from a group it is not in. Spring answers it with HTTP 404
 * through the ResponseStatus annotation.
 */
package com.galrivio.il.commons.exception;

import com.galrivio.ap.global.exception.BaseException;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

/**
 * Thrown when a system is to be removed from a system group it does not belong to.
 */
@ResponseStatus(HttpStatus.NOT_FOUND)
public class SystemGroupDoesNotContainSystemException extends BaseException {

    private static final long serialVersionUID = 1L;

    /**
     * The message is passed unchanged to BaseException.
     */
    public SystemGroupDoesNotContainSystemException(String message) {
        super(message);
    }
}

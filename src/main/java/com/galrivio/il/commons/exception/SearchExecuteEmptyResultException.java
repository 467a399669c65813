/*
 * Signals a search export with nothing to export. The ResponseStatus annotation maps it to HTTP
 * 404 when it leaves a Spring web handler.
 */
package com.galrivio.il.commons.exception;

import com.galrivio.ap.global.exception.BaseException;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

/**
 * Thrown when a search export finds nothing to export. The message is already localized.
 */
@ResponseStatus(HttpStatus.NOT_FOUND)
public class SearchExecuteEmptyResultException extends BaseException {

    private static final long serialVersionUID = 1L;

    /**
     * The text is handed to BaseException as given; nothing here translates it.
     */
    public SearchExecuteEmptyResultException(String message) {
        super(message);
    }
}

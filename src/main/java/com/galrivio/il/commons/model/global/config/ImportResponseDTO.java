/*
 * Reports how a configuration import ended: a status code, a status text, a message key and the
 * error messages.
 */
package com.galrivio.il.commons.model.global.config;

import java.util.List;

/**
 * Outcome of a configuration import.
 */
public class ImportResponseDTO {

    /** HTTP status code */
    private int code;
    /**
     * Because code is a primitive int, an unset response carries 0 rather than null.
     */
    private String status;
    private String messageKey;
    private List<String> errorMessages;

    public void setCode(int code) {
        this.code = code;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setMessageKey(String messageKey) {
        this.messageKey = messageKey;
    }

    public void setErrorMessages(List<String> errorMessages) {
        this.errorMessages = errorMessages;
    }
}

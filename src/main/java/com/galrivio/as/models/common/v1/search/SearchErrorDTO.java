/*
 * All four fields are independent, mutable and null until set. Nothing here resolves the key into
 * the message, so message stays null until a caller fills it.
 */
package com.galrivio.as.models.common.v1.search;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A search validation error. The message key and its arguments are resolved into the localized
 * message; param names the offending parameter.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SearchErrorDTO {
    private String param;
    private String messageKey;
    /**
     * The array is stored and returned as is, not copied. Changing it after setMessageArgs
     * therefore changes this error's arguments too.
     */
    private String[] messageArgs;
    private String message;

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public String getMessageKey() {
        return messageKey;
    }

    public void setMessageKey(String messageKey) {
        this.messageKey = messageKey;
    }

    public String[] getMessageArgs() {
        return messageArgs;
    }

    public void setMessageArgs(String[] messageArgs) {
        this.messageArgs = messageArgs;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}

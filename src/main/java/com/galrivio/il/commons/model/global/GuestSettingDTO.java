/*
 * A code and value pair for one guest setting. Both are strings stored as given.
 */
package com.galrivio.il.commons.model.global;

/**
 * One setting of the guest (not signed in) user.
 */
public class GuestSettingDTO {

    private String code;
    private String value;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}

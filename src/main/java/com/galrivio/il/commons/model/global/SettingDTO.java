/*
 * Carries one setting: its code and label plus a SettingPayloadDTO as its value.
 */
package com.galrivio.il.commons.model.global;

/**
 * One software setting with its shown label and value.
 */
public class SettingDTO {

    private String code;
    private String label;
    /**
     * Holds its own code and label.
     */
    private SettingPayloadDTO value;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public SettingPayloadDTO getValue() {
        return value;
    }

    public void setValue(SettingPayloadDTO value) {
        this.value = value;
    }
}

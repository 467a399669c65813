/*
 * Pairs the stored code of a setting value with its display text. Both are stored as given.
 */
package com.galrivio.il.commons.model.global;

/**
 * Value of a software setting: the stored code and the text shown for it.
 */
public class SettingPayloadDTO {

    private String code;
    private String label;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}

/*
 * Groups settings under one code and a label.
 */
package com.galrivio.il.commons.model.global;

import java.util.List;

/**
 * A category of software settings.
 */
public class SettingCategoryDTO {

    private String code;
    private String label;
    /**
     * The list is stored and returned as the same object.
     */
    private List<SettingDTO> settings;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public List<SettingDTO> getSettings() {
        return settings;
    }

    public void setSettings(List<SettingDTO> settings) {
        this.settings = settings;
    }
}

/*
 * Two-string bean whose unknown JSON properties are skipped on read. The code identifies the
 * symbology, unlike the label, which is translated display text.
 */
package com.galrivio.as.models.common.v1;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Barcode symbology: its code and the label translated for display.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BarcodeTypeDTO {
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

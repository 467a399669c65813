package com.galrivio.il.commons.model.global.search;

/**
 * A kind of search offered (for example by barcode or over max).
 */
public class SearchTypeDTO {

    private String type;
    private String label;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}

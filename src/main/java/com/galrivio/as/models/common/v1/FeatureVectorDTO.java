/*
 * Name-value pair. The boxed Float lets a missing value stay null instead of reading as 0, and
 * unknown JSON properties are ignored on read.
 */
package com.galrivio.as.models.common.v1;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One named feature value of a barcode's read quality (Norca) analysis.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FeatureVectorDTO {
    private String name;
    private Float value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Float getValue() {
        return value;
    }

    public void setValue(Float value) {
        this.value = value;
    }
}

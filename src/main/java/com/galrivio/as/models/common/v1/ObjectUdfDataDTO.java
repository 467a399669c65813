/*
 * Pairs a user defined field id with its value as two nullable strings. JSON properties beyond
 * these two are ignored when deserialising, so extra fields in the input do not break reading.
 */
package com.galrivio.as.models.common.v1;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Value of one user defined field of an object.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ObjectUdfDataDTO {
    private String udfId;
    private String value;

    public String getUdfId() {
        return udfId;
    }

    public void setUdfId(String udfId) {
        this.udfId = udfId;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}

/*
 * Groups one row of a table: the object's details, lists of barcodes and user defined field data,
 * and two maps of image links. Unknown JSON properties are ignored when reading, so extra fields
 * in the input do not make deserialisation fail. All fields are mutable and may be null.
 */
package com.galrivio.as.models.common.v1;

import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One object of a search or activity table: its details, barcodes, user defined fields and
 * image links.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ActivityTableDTO {
    private ObjectDetailsDTO objectDetailsDTO;
    private List<ObjectBarcodeDTO> barcodeDTOS;
    private List<ObjectUdfDataDTO> udfDataDTOS;
    /**
     * The keys are strings chosen by whoever fills the maps. The full and thumbnail maps are
     * separate, so an entry in one need not appear in the other.
     */
    private Map<String, String> fullImageUrls;
    private Map<String, String> thumbImageUrls;

    public ObjectDetailsDTO getObjectDetailsDTO() {
        return objectDetailsDTO;
    }

    public void setObjectDetailsDTO(ObjectDetailsDTO objectDetailsDTO) {
        this.objectDetailsDTO = objectDetailsDTO;
    }

    public List<ObjectBarcodeDTO> getBarcodeDTOS() {
        return barcodeDTOS;
    }

    public void setBarcodeDTOS(List<ObjectBarcodeDTO> barcodeDTOS) {
        this.barcodeDTOS = barcodeDTOS;
    }

    public List<ObjectUdfDataDTO> getUdfDataDTOS() {
        return udfDataDTOS;
    }

    public void setUdfDataDTOS(List<ObjectUdfDataDTO> udfDataDTOS) {
        this.udfDataDTOS = udfDataDTOS;
    }

    public Map<String, String> getFullImageUrls() {
        return fullImageUrls;
    }

    public void setFullImageUrls(Map<String, String> fullImageUrls) {
        this.fullImageUrls = fullImageUrls;
    }

    public Map<String, String> getThumbImageUrls() {
        return thumbImageUrls;
    }

    public void setThumbImageUrls(Map<String, String> thumbImageUrls) {
        this.thumbImageUrls = thumbImageUrls;
    }
}

/*
 * Plain Jackson-bound holder for one facility's status, mapping each string key to a list of
 * AAPStatusDTO entries; any JSON property it does not declare is ignored.
 */
package com.galrivio.ilcore.service.aap;

import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Current status of a facility as AAP sends it: status lists grouped by string key.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AAPFacilityStatusDTO {
    /**
     * Stays null when the JSON has no facilityStatus property.
     */
    private Map<String, List<AAPStatusDTO>> facilityStatus;

    public Map<String, List<AAPStatusDTO>> getFacilityStatus() {
        return facilityStatus;
    }

    public void setFacilityStatus(Map<String, List<AAPStatusDTO>> facilityStatus) {
        this.facilityStatus = facilityStatus;
    }
}

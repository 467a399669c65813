/*
 * Holds status records grouped by a string key, where each key maps to a list of health and
 * performance status entries.
 */
package com.galrivio.ilcore.service.aap;

import java.util.List;
import java.util.Map;

public class AAPFacilityStatusDTOV3 {
    private Map<String, List<AAPHealthPerfDTO>> facilityStatus;

    public Map<String, List<AAPHealthPerfDTO>> getFacilityStatus() {
        return facilityStatus;
    }

    public void setFacilityStatus(Map<String, List<AAPHealthPerfDTO>> facilityStatus) {
        this.facilityStatus = facilityStatus;
    }
}

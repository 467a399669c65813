/*
 * Extends a facility's status with its system group statuses and its total object count.
 */
package com.galrivio.il.commons.model.global.config.v2;

import com.galrivio.as.models.enterprise.v1.FacilityStatusDTO;
import java.util.ArrayList;
import java.util.List;

/**
 * Current status of a facility including its system groups and its total object count.
 */
public class FacilityStatusDTOV2 extends FacilityStatusDTO {

    /**
     * Starts as an empty ArrayList and has no setter, so callers add groups to the list the getter
     * returns, and it is never null.
     */
    private List<SystemGroupStatusDTO> systemGroupStatusDTO = new ArrayList<>();
    private Long totalObjects;

    public List<SystemGroupStatusDTO> getSystemGroupStatusDTO() {
        return systemGroupStatusDTO;
    }

    public Long getTotalObjects() {
        return totalObjects;
    }

    public void setTotalObjects(Long totalObjects) {
        this.totalObjects = totalObjects;
    }
}

/*
 * Builds the user-facing status from a reported one. The constructor merges the reported
 * properties and timestamp into one map, which Jackson writes as top-level properties. timeDTO and
 * the isHBPresentWithPA flag are added afterwards through their setters.
 */
package com.galrivio.il.commons.model.global.panda;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.galrivio.as.models.common.v1.DateDTO;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Status of a PANDA system as shown to the user: the reported status properties, the labelled
 * time of the status and whether that time is in sync with this server's clock.
 */
public class PandaSystemStatusDTO {

    private final Map<String, Object> status = new LinkedHashMap<>();
    private DateDTO timeDTO;
    private Boolean isHBPresentWithPA;

    /**
     * Copies the reported properties of a system status.
     *
     * @param systemStatus reported status
     */
    public PandaSystemStatusDTO(PandaSystemStatus systemStatus) {
        // A null status leaves the map empty, so the output then holds only timeDTO and the flag.
        if (systemStatus != null) {
            // The entries are copied, so later changes to the reported map do not reach this one.
            // The values themselves are still the same objects.
            status.putAll(systemStatus.getProperties());
            if (systemStatus.getTimestamp() != null) {
                // The timestamp is put after the other properties, so it comes after them in the
                // output. When there is no timestamp, no such key is written.
                status.put("timestamp", systemStatus.getTimestamp());
            }
        }
    }

    /**
     * @return the reported status properties, written as top-level JSON properties
     */
    @JsonAnyGetter
    public Map<String, Object> getStatus() {
        return status;
    }

    public DateDTO getTimeDTO() {
        return timeDTO;
    }

    public void setTimeDTO(DateDTO timeDTO) {
        this.timeDTO = timeDTO;
    }

    public Boolean getIsHBPresentWithPA() {
        return isHBPresentWithPA;
    }

    public void setIsHBPresentWithPA(Boolean isHBPresentWithPA) {
        this.isHBPresentWithPA = isHBPresentWithPA;
    }
}

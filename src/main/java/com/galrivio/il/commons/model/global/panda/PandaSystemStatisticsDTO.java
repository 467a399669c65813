/*
 * Holds one system's object statistics, one entry per status type. The name and list are fixed at
 * construction and returned as stored, and the applicator subclass reuses both.
 */
package com.galrivio.il.commons.model.global.panda;

import java.util.List;

/**
 * Object statistics of one PANDA system, one entry per status type.
 */
public class PandaSystemStatisticsDTO {

    private String systemName;
    private List<PandaStatisticsStatusDTO> statuses;

    public PandaSystemStatisticsDTO(String systemName, List<PandaStatisticsStatusDTO> statuses) {
        this.systemName = systemName;
        this.statuses = statuses;
    }

    public String getSystemName() {
        return systemName;
    }

    public List<PandaStatisticsStatusDTO> getStatuses() {
        return statuses;
    }
}

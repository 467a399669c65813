/*
 * Adds the applicator name to the system statistics. All three values are fixed at construction,
 * since there is neither a no-argument constructor nor a setter.
 */
package com.galrivio.il.commons.model.global.panda;

import java.util.List;

/**
 * Statistics of one applicator of a PANDA system.
 */
public class PandaApplicatorStatisticsDTO extends PandaSystemStatisticsDTO {

    private String applicatorName;

    public PandaApplicatorStatisticsDTO(String systemName, String applicatorName, List<PandaStatisticsStatusDTO> statuses) {
        super(systemName, statuses);
        this.applicatorName = applicatorName;
    }

    public String getApplicatorName() {
        return applicatorName;
    }
}

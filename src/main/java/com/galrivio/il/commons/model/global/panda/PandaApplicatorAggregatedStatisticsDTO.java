/*
 * Carries one applicator's trend by reusing every system trend field and adding the applicator
 * name. fromParent turns a system trend that is already filtered to that applicator into this type
 * by copying the parent's name, its type and its list reference.
 */
package com.galrivio.il.commons.model.global.panda;

/**
 * Trend of one applicator of a PANDA system.
 */
public class PandaApplicatorAggregatedStatisticsDTO extends PandaSystemAggregatedStatisticsDTO {

    private String applicatorName;

    public String getApplicatorName() {
        return applicatorName;
    }

    public void setApplicatorName(String applicatorName) {
        this.applicatorName = applicatorName;
    }

    /**
     * Builds the applicator trend from the system trend computed for that applicator.
     *
     * @param parent         system trend, filtered to the applicator
     * @param applicatorName applicator name
     * @return the applicator trend sharing the parent's statistics list
     */
    public static PandaApplicatorAggregatedStatisticsDTO fromParent(PandaSystemAggregatedStatisticsDTO parent, String applicatorName) {
        PandaApplicatorAggregatedStatisticsDTO result = new PandaApplicatorAggregatedStatisticsDTO();
        // The name is set before the null check, so a null parent still yields a result that holds
        // only the applicator name.
        result.setApplicatorName(applicatorName);
        if (parent != null) {
            result.setSystemName(parent.getSystemName());
            result.setStatisticsType(parent.getStatisticsType());
            // The same list object is passed on, so adding to or removing from either trend's list
            // changes both.
            result.setAggregatedStatistics(parent.getAggregatedStatistics());
        }
        return result;
    }
}

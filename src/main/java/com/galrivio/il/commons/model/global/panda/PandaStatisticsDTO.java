/*
 * Pairs a statistic's name, type and count, which are fixed at construction, with a percentage
 * that is set afterwards.
 */
package com.galrivio.il.commons.model.global.panda;

/**
 * One counted value of a PANDA status type (e.g. one printer error) with its share of the status total.
 */
public class PandaStatisticsDTO {

    private String name;
    private String type;
    private Long count;
    /** share of the status total in percent */
    private Float reatRate;

    public PandaStatisticsDTO(String name, String type, Long count) {
        this.name = name;
        this.type = type;
        this.count = count;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public Long getCount() {
        return count;
    }

    public Float getReatRate() {
        return reatRate;
    }

    public void setReatRate(Float reatRate) {
        this.reatRate = reatRate;
    }
}

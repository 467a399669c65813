/*
 * Attaches a fixed number to each health state so callers can compare states by it.
 */
package com.galrivio.as.models.common.v1.enums;

/**
 * Health of a system, group or media server. The priority orders the states from the worst (1) to
 * the least telling (5), so the worst of several states is the one with the lowest priority.
 */
public enum HealthState {
    DISCONNECTED(1),
    ERROR(2),
    WARNING(3),
    OK(4),
    UNKNOWNNOTCONNECTED(5);

    /**
     * Priorities run 1 to 5 in declaration order, so ordinal order and priority order agree.
     */
    private final int priority;

    HealthState(int priority) {
        this.priority = priority;
    }

    /**
     * @return the priority, lower is worse
     */
    public int getPriority() {
        return priority;
    }
}

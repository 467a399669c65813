/*
 * Repeats the HealthState constants with a different priority order, moving DISCONNECTED from
 * first to fourth.
 */
package com.galrivio.as.models.common.v1.enums;

/**
 * The health states of HealthState, ordered for a system group's current status: the most
 * critical state of a running system comes first (1), so a group shows ERROR or WARNING before
 * it shows a disconnected member, and is DISCONNECTED only when no member reports another state.
 */
public enum SystemGroupHealthState {
    ERROR(1),
    WARNING(2),
    OK(3),
    DISCONNECTED(4),
    UNKNOWNNOTCONNECTED(5);

    /**
     * Example: a group with one ERROR member (1) and one DISCONNECTED member (4) ranks ERROR
     * first, because 1 is lower than 4.
     */
    private final int priority;

    SystemGroupHealthState(int priority) {
        this.priority = priority;
    }

    /**
     * @return the priority, lower is more critical
     */
    public int getPriority() {
        return priority;
    }
}

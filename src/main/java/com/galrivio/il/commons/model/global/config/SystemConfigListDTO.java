/*
 * Wraps the list of a facility's systems, each in the interface form with its devices keyed by
 * number and its system groups.
 */
package com.galrivio.il.commons.model.global.config;

import java.util.List;

/**
 * The systems configured in a facility.
 */
public class SystemConfigListDTO {

    private List<SystemConfigUIDTO> systems;

    public List<SystemConfigUIDTO> getSystems() {
        return systems;
    }

    public void setSystems(List<SystemConfigUIDTO> systems) {
        this.systems = systems;
    }
}

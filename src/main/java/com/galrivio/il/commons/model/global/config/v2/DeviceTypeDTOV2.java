/*
 * Adds the type's id and a predefined flag, both fixed by the only constructor.
 */
package com.galrivio.il.commons.model.global.config.v2;

import com.galrivio.il.commons.model.global.config.DeviceTypeDTO;

/**
 * A device type as listed to the user, with its id and whether it was created by the installation (then only its label can change).
 */
public class DeviceTypeDTOV2 extends DeviceTypeDTO {

    private Integer id;
    private boolean predefined;

    /**
     * Fills name, label and template through the inherited setters. Every capability flag stays
     * null and sambaProtocol stays false.
     */
    public DeviceTypeDTOV2(Integer id, String name, String label, boolean predefined, String templateName) {
        this.id = id;
        this.predefined = predefined;
        setName(name);
        setLabel(label);
        setTemplateName(templateName);
    }

    public Integer getId() {
        return id;
    }

    public boolean isPredefined() {
        return predefined;
    }
}

/*
 * A bean pairing a system id with its type. Both are plain strings that nothing here checks.
 */
package com.galrivio.il.commons.model.global;

/**
 * Id and type of a system inside a system group.
 */
public class GroupSystemInfoDTO {

    private String systemId;
    private String systemType;

    public String getSystemId() {
        return systemId;
    }

    public void setSystemId(String systemId) {
        this.systemId = systemId;
    }

    public String getSystemType() {
        return systemType;
    }

    public void setSystemType(String systemType) {
        this.systemType = systemType;
    }
}

/*
 * A mutable bean carrying a media server's identity, address, version, health and settings.
 */
package com.galrivio.il.commons.model.global;

import com.galrivio.ap.components.mediaserver.dto.MediaServerSettingsDTO;
import com.galrivio.as.models.common.v1.enums.HealthState;

/**
 * Last known state of a media (image) server: where it is, its version, health and reported settings.
 */
public class MediaServerData {

    private String msId;
    private String msName;
    private String msIpAddress;
    /**
     * Kept as text and stored apart from the address; nothing here parses the port or checks its
     * range.
     */
    private String port;
    private String msVersion;
    /**
     * Uses the shared HealthState enum; it stays null until set.
     */
    private HealthState status;
    /**
     * Stored as the object it was given.
     */
    private MediaServerSettingsDTO settings;

    public String getMsId() {
        return msId;
    }

    public void setMsId(String msId) {
        this.msId = msId;
    }

    public String getMsName() {
        return msName;
    }

    public void setMsName(String msName) {
        this.msName = msName;
    }

    public String getMsIpAddress() {
        return msIpAddress;
    }

    public void setMsIpAddress(String msIpAddress) {
        this.msIpAddress = msIpAddress;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getMsVersion() {
        return msVersion;
    }

    public void setMsVersion(String msVersion) {
        this.msVersion = msVersion;
    }

    public HealthState getStatus() {
        return status;
    }

    public void setStatus(HealthState status) {
        this.status = status;
    }

    public MediaServerSettingsDTO getSettings() {
        return settings;
    }

    public void setSettings(MediaServerSettingsDTO settings) {
        this.settings = settings;
    }
}

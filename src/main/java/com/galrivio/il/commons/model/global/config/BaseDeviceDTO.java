/*
 * Holds the fields that DeviceDTO and DeviceUIDTO share. Each field is a plain property with a
 * getter and setter, and nothing here checks or derives a value.
 */
package com.galrivio.il.commons.model.global.config;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.galrivio.as.models.common.v1.DateDTO;
import com.galrivio.as.models.enterprise.v1.StatisticDTO;
import java.util.Map;
import java.util.Set;

/**
 * A device (reader, camera, controller) of a system without its device type, common to
 * {@link DeviceDTO} and {@link DeviceUIDTO}. Their deviceType is written after deviceNumber.
 */
@JsonPropertyOrder({ "deviceId", "deviceName", "deviceNumber", "deviceType" })
public abstract class BaseDeviceDTO {

    private String deviceId;
    private String deviceName;
    // Boxed, so a device with no number keeps null rather than 0.
    private Integer deviceNumber;
    private String templateName;
    // Boxed, so an unset threshold stays null.
    private Integer noreadThreshold;
    // Kept as text; nothing here parses it.
    private String ipAddress;
    private String ftpUserId;
    private String ftpPassword;
    // Both dates use the shared DateDTO type.
    private DateDTO dateAdded;
    private DateDTO lastModified;
    // Duplicates are removed by StatisticDTO's own equality, and the set is returned as the same
    // object.
    private Set<StatisticDTO> statistics;
    /** device group id to name */
    private Map<String, String> deviceGroups;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public Integer getDeviceNumber() {
        return deviceNumber;
    }

    public void setDeviceNumber(Integer deviceNumber) {
        this.deviceNumber = deviceNumber;
    }

    public String getTemplateName() {
        return templateName;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    public Integer getNoreadThreshold() {
        return noreadThreshold;
    }

    public void setNoreadThreshold(Integer noreadThreshold) {
        this.noreadThreshold = noreadThreshold;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getFtpUserId() {
        return ftpUserId;
    }

    public void setFtpUserId(String ftpUserId) {
        this.ftpUserId = ftpUserId;
    }

    public String getFtpPassword() {
        return ftpPassword;
    }

    public void setFtpPassword(String ftpPassword) {
        this.ftpPassword = ftpPassword;
    }

    public DateDTO getDateAdded() {
        return dateAdded;
    }

    public void setDateAdded(DateDTO dateAdded) {
        this.dateAdded = dateAdded;
    }

    public DateDTO getLastModified() {
        return lastModified;
    }

    public void setLastModified(DateDTO lastModified) {
        this.lastModified = lastModified;
    }

    public Set<StatisticDTO> getStatistics() {
        return statistics;
    }

    public void setStatistics(Set<StatisticDTO> statistics) {
        this.statistics = statistics;
    }

    public Map<String, String> getDeviceGroups() {
        return deviceGroups;
    }

    public void setDeviceGroups(Map<String, String> deviceGroups) {
        this.deviceGroups = deviceGroups;
    }
}

/*
 * Carries a whole facility configuration as one bean for export, with one field for each
 * configuration section and two plain-text sections. Every accessor pair reads or writes its field
 * directly, with no copying or checks, so callers share the collections they pass in. Jackson
 * serialization skips any section that is left null.
 */
package com.galrivio.ilcore.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.galrivio.ap.components.loginmodule.model.ApLoginLdapSettings;
import com.galrivio.ap.components.ruleEngine.dto.RuleDTO;
import com.galrivio.il.commons.model.global.ControlBoxDTO;
import com.galrivio.il.commons.model.global.ShiftDTO;
import com.galrivio.il.commons.model.global.config.DeviceTypeConfigImportDTO;
import com.galrivio.il.commons.model.global.config.ImageServerDTO;
import com.galrivio.il.commons.model.global.config.IntegratedAppServerDTO;
import com.galrivio.il.commons.model.global.config.ParametersExportDTO;
import com.galrivio.il.commons.model.global.config.SoftwareSettingsDTO;
import com.galrivio.il.commons.model.global.config.SystemConfigDTO;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Null fields are left out of the JSON, so an export contains only the sections a caller set. An
 * empty list or map is still written.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ExportAllFacilityConfigDTO {

    /**
     * Systems are typed as SystemConfigDTO here, while the import bean in this package binds them
     * as SystemConfigImportDTO. An exported system and an imported one therefore go through
     * different classes.
     */
    private List<SystemConfigDTO> systems;
    private List<DeviceTypeConfigImportDTO> deviceTypes;
    /**
     * This is a Set, so entries that are equal under ImageServerDTO's equals and hashCode collapse
     * to one. The import bean takes this section as a List instead.
     */
    private Set<ImageServerDTO> imageServerList;
    private SoftwareSettingsDTO softwareSettingsDto;
    /**
     * A free-form string-to-string map; nothing in this bean restricts its keys or values.
     */
    private Map<String, String> userpreferences;
    private List<IntegratedAppServerDTO> externalDashboards;
    private ApLoginLdapSettings ldapSettings;
    private Set<ShiftDTO> allocatedShifts;
    /**
     * Rule lists are grouped under Integer keys. A key with an empty list is still serialized,
     * because NON_NULL only drops nulls.
     */
    private Map<Integer, List<RuleDTO>> notificationSettings;
    private List<ControlBoxDTO> controlboxes;
    private List<ParametersExportDTO> mscParameters;
    /**
     * Both of these sections are held as raw strings, so this bean neither parses nor validates
     * their content.
     */
    private String mqttConfig;
    private String nodeRedConfig;

    public String getNodeRedConfig() {
		return nodeRedConfig;
	}

	public void setNodeRedConfig(String nodeRedConfig) {
		this.nodeRedConfig = nodeRedConfig;
	}

	public List<ParametersExportDTO> getMscParameters() {
        return mscParameters;
    }

    /**
     * Jackson takes the property name from the accessor, so the JSON key stays mscParameters
     * whatever this parameter is called.
     */
    public void setMscParameters(List<ParametersExportDTO> mscExportlist) {
        this.mscParameters = mscExportlist;
    }

    public List<ControlBoxDTO> getControlboxes() {
        return controlboxes;
    }

    public void setControlboxes(List<ControlBoxDTO> controlboxes) {
        this.controlboxes = controlboxes;
    }

    /**
     * @return the userpreferences
     */
    public Map<String, String> getUserpreferences() {
        return userpreferences;
    }

    /**
     * @param userpreferences the userpreferences to set
     */
    public void setUserpreferences(Map<String, String> userpreferences) {
        this.userpreferences = userpreferences;
    }

    /**
     * @return the systems
     */
    public List<SystemConfigDTO> getSystems() {
        return systems;
    }

    /**
     * @param systems the systems to set
     */

    public void setSystems(List<SystemConfigDTO> systems) {
        this.systems = systems;
    }

    /**
     * @return the imageServerList
     */
    public Set<ImageServerDTO> getImageServerList() {
        return imageServerList;
    }

    /**
     * @param imageServerList the imageServerList to set
     */
    public void setImageServerList(Set<ImageServerDTO> imageServerList) {
        this.imageServerList = imageServerList;
    }

    /**
     * @return the softwareSettingsDto
     */
    public SoftwareSettingsDTO getSoftwareSettingsDto() {
        return softwareSettingsDto;
    }

    /**
     * @param softwareSettingsDto the softwareSettingsDto to set
     */
    public void setSoftwareSettingsDto(SoftwareSettingsDTO softwareSettingsDto) {
        this.softwareSettingsDto = softwareSettingsDto;
    }

    /**
     * @return the externalDashboards
     */
    public List<IntegratedAppServerDTO> getExternalDashboards() {
        return externalDashboards;
    }

    /**
     * @param externalDashboards the externalDashboards to set
     */
    public void setExternalDashboards(List<IntegratedAppServerDTO> externalDashboards) {
        this.externalDashboards = externalDashboards;
    }

    /**
     * @return the ldapSettings
     */
    public ApLoginLdapSettings getLdapSettings() {
        return ldapSettings;
    }

    /**
     * @param ldapSettings the ldapSettings to set
     */
    public void setLdapSettings(ApLoginLdapSettings ldapSettings) {
        this.ldapSettings = ldapSettings;
    }

    public Set<ShiftDTO> getAllocatedShifts() {
        return allocatedShifts;
    }

    public void setAllocatedShifts(Set<ShiftDTO> allocatedShifts) {
        this.allocatedShifts = allocatedShifts;
    }

    public Map<Integer, List<RuleDTO>> getNotificationSettings() {
        return notificationSettings;
    }

    public void setNotificationSettings(Map<Integer, List<RuleDTO>> notificationSettings) {
        this.notificationSettings = notificationSettings;
    }

	public String getMqttConfig() {
		return mqttConfig;
	}

	public void setMqttConfig(String mqttConfig) {
		this.mqttConfig = mqttConfig;
	}

    public List<DeviceTypeConfigImportDTO> getDeviceTypes() {
        return deviceTypes;
    }

    public void setDeviceTypes(List<DeviceTypeConfigImportDTO> deviceTypes) {
        this.deviceTypes = deviceTypes;
    }
}

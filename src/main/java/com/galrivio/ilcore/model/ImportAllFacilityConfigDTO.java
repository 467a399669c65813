/*
 * Receives a whole facility configuration as one bean on import and mirrors the export bean field
 * for field. The exceptions are that systems bind to SystemConfigImportDTO and image servers
 * arrive as a List. Each accessor reads or writes its field directly, so the bean holds whatever
 * references the deserializer or caller supplied and does no validation. Sections absent from the
 * input stay null, so any getter may return null.
 */
package com.galrivio.ilcore.model;

import com.galrivio.ap.components.loginmodule.model.ApLoginLdapSettings;
import com.galrivio.ap.components.ruleEngine.dto.RuleDTO;
import com.galrivio.il.commons.model.global.ControlBoxDTO;
import com.galrivio.il.commons.model.global.ShiftDTO;
import com.galrivio.il.commons.model.global.config.DeviceTypeConfigImportDTO;
import com.galrivio.il.commons.model.global.config.ImageServerDTO;
import com.galrivio.il.commons.model.global.config.IntegratedAppServerDTO;
import com.galrivio.il.commons.model.global.config.ParametersExportDTO;
import com.galrivio.il.commons.model.global.config.SoftwareSettingsDTO;
import com.galrivio.il.commons.model.global.config.SystemConfigImportDTO;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class has no JsonInclude setting, so if it is serialized itself, null sections are written
 * out, unlike in the export bean.
 */
public class ImportAllFacilityConfigDTO {

	private List<SystemConfigImportDTO> systems;
	private List<DeviceTypeConfigImportDTO> deviceTypes;
	/**
	 * Because this is a List, duplicate image servers and their input order are kept; the export
	 * bean collapses this section into a Set.
	 */
	private List<ImageServerDTO> imageServerList;
	private SoftwareSettingsDTO softwareSettingsDto;
	private Map<String, String> userpreferences;
	private List<IntegratedAppServerDTO> externalDashboards;
	private ApLoginLdapSettings ldapSettings;
	/**
	 * Shifts are deduplicated on binding because this is a Set, following ShiftDTO's equals and
	 * hashCode.
	 */
	private Set<ShiftDTO> allocatedShifts;
	private Map<Integer, List<RuleDTO>> notificationSettings;
	private List<ControlBoxDTO> controlboxes;
	/**
	 * Uses the same ParametersExportDTO element type as the export bean, so exported parameter
	 * entries bind here without conversion.
	 */
	private List<ParametersExportDTO> mscParameters;
	/**
	 * Plain text, taken as given with no parsing in this bean.
	 */
	private String mqttConfig;
	private String nodeRedConfig;

	public String getNodeRedConfig() {
		return nodeRedConfig;
	}

	public void setNodeRedConfig(String nodeRedConfig) {
		this.nodeRedConfig = nodeRedConfig;
	}

	public List<ControlBoxDTO> getControlboxes() {
		return controlboxes;
	}

	public void setControlboxes(List<ControlBoxDTO> controlboxes) {
		this.controlboxes = controlboxes;
	}

        public List<ParametersExportDTO> getMscParameters() {
            return mscParameters;
        }
        
        public void setMscParameters(List<ParametersExportDTO> mscParameters) {
            this.mscParameters = mscParameters;
        }
	
	public String getMqttConfig() {
		return mqttConfig;
	}

	public void setMqttConfig(String mqttConfig) {
		this.mqttConfig = mqttConfig;
	}

	public Map<String, String> getUserpreferences() {
		return userpreferences;
	}

	public void setUserpreferences(Map<String, String> userpreferences) {
		this.userpreferences = userpreferences;
	}

	public List<SystemConfigImportDTO> getSystems() {
		return systems;
	}

	public void setSystems(List<SystemConfigImportDTO> systems) {
		this.systems = systems;
	}

	public List<ImageServerDTO> getImageServerList() {
		return imageServerList;
	}

	public void setImageServerList(List<ImageServerDTO> imageServerList) {
		this.imageServerList = imageServerList;
	}

	public SoftwareSettingsDTO getSoftwareSettingsDto() {
		return softwareSettingsDto;
	}

	public void setSoftwareSettingsDto(SoftwareSettingsDTO softwareSettingsDto) {
		this.softwareSettingsDto = softwareSettingsDto;
	}

	public List<IntegratedAppServerDTO> getExternalDashboards() {
		return externalDashboards;
	}

	public void setExternalDashboards(List<IntegratedAppServerDTO> externalDashboards) {
		this.externalDashboards = externalDashboards;
	}

	public ApLoginLdapSettings getLdapSettings() {
		return ldapSettings;
	}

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

    public List<DeviceTypeConfigImportDTO> getDeviceTypes() {
        return deviceTypes;
    }

    public void setDeviceTypes(List<DeviceTypeConfigImportDTO> deviceTypes) {
        this.deviceTypes = deviceTypes;
    }
}

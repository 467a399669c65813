/*
 * Builds and modifies SystemConfig entities from DTOs, returning each entity to the caller without
 * storing it here. createSystem converts a DTO into a new entity. The three update methods first
 * turn the incoming ISystemConfig into a SystemConfig through the inherited convert, then
 * overwrite chosen fields and stamp lastModified. The image server and its device set are changed
 * by separate methods. An empty device set and a null image server both detach the image server.
 */
package com.galrivio.ilcore.dao.service.hibernate;

import com.galrivio.ap.global.exception.ParameterValidationException;
import com.galrivio.il.commons.dao.entity.config.ISystemConfig;
import com.galrivio.il.commons.model.global.config.ImageServerDTO;
import com.galrivio.il.commons.model.global.config.SystemConfigDTO;
import com.galrivio.ilcore.dao.entity.hibernate.config.Device;
import com.galrivio.ilcore.dao.entity.hibernate.config.SystemConfig;
import com.galrivio.ilcore.dao.service.ISystemConfigService;
import com.galrivio.ilcore.service.config.BaseConfigService;
import com.galrivio.ilcore.util.convertor.IImageServerCommonConverter;

import java.time.Instant;
import java.util.HashSet;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;
import org.springframework.util.ObjectUtils;

@Service
@Transactional
public class SystemConfigService extends BaseConfigService implements
		ISystemConfigService {

	/**
	 * Set through the autowired setter below; only updateSystemImageServer uses it, to turn an
	 * ImageServerDTO into the value added to the entity.
	 */
	IImageServerCommonConverter imageServerConverter;

	@Autowired
	public void setImageServerConverter(IImageServerCommonConverter imageServerConverter) {
		this.imageServerConverter = imageServerConverter;
	}

	@Override
	public ISystemConfig createSystem(SystemConfigDTO systemConfigDTO,Boolean isCreateForUndo) {
			// Clearing the id before conversion means the result never reuses the DTO's existing
			// id, even when the DTO was read from a stored system.
			systemConfigDTO.setSystemId(null);
			SystemConfig systemConfig = (SystemConfig) getConvertor().convert(systemConfigDTO);
			Instant now = Instant.now();
			// an undo restores the original creation date
			if (isCreateForUndo) {
				// isCreateForUndo is unboxed, so it must be non-null, and on undo the DTO's
				// dateAdded must be set; its getDate() is read as epoch milliseconds.
				systemConfig.setDateAdded(Instant.ofEpochMilli(systemConfigDTO.getDateAdded().getDate()));
			} else {
				systemConfig.setDateAdded(now);
			}
			// Always the current time, even on undo, so a restored system keeps its old dateAdded
			// but shows as modified now.
			systemConfig.setLastModified(now);
			systemConfig.setFacilityId(systemConfigDTO.getFacilityId());
			return systemConfig;
	}

	@Override
	public ISystemConfig updateSystem(ISystemConfig iSystemConfig,
			SystemConfigDTO systemConfigDTO) throws ParameterValidationException {
		SystemConfig systemConfig = convert(iSystemConfig);
		systemConfig.setSystemLabel(systemConfigDTO.getSystemLabel());
		systemConfig.setMinReadCycles(systemConfigDTO.getMinReadCycles());
		systemConfig.setMovingAverageLength(systemConfigDTO.getMovingAverageLength());
		systemConfig.setMovingAverageWarningThreshold(systemConfigDTO.getMovingAverageWarningThreshold());
		systemConfig.setNoreadThreshold(systemConfigDTO.getNoreadThreshold());
		// A null flag leaves the stored value unchanged, while the other fields are copied even
		// when null.
		if (systemConfigDTO.getFileNameMilliSecondRequired() != null) {
			systemConfig.setFileNameMilliSecondRequired(systemConfigDTO.getFileNameMilliSecondRequired());
		}
		systemConfig.setSystemName(systemConfigDTO.getSystemName());
		systemConfig.setLastModified(Instant.now());
		return systemConfig;
	}
	
	@Override
	public ISystemConfig updateSystemImageServerDevices(ISystemConfig systemConfig, Set<String> devices) throws ParameterValidationException {
		SystemConfig result = convert(systemConfig);
		if (!CollectionUtils.isEmpty(devices)) {
			Set<Device> imageServerDevices = new HashSet<>();
			for (String deviceId : devices) {
				Device device = new Device();
				// A known id reuses the Device already in the config's map; an unknown id adds a
				// blank Device, and deviceId is not set on it.
				if (!ObjectUtils.isEmpty(systemConfig.getDevices()) && systemConfig.getDevices().containsKey(deviceId)) {
					device = (Device) systemConfig.getDevices().get(deviceId);
				}
				imageServerDevices.add(device);
			}
			result.setImageServerDevices(imageServerDevices);
			result.setLastModified(Instant.now());
		} else {
			// A null or empty set clears the devices and removes the image server, and
			// lastModified is not touched in this branch.
			result.setImageServerDevices(null);
			result.removeImageServer();
		}
		return result;
	}
	
	@Override
	public ISystemConfig updateSystemImageServer(ISystemConfig systemConfig, ImageServerDTO imageServer) throws ParameterValidationException {
		SystemConfig result = convert(systemConfig);
		// A null DTO means removal; either way lastModified is refreshed below.
		if (imageServer != null) {
			result.add(imageServerConverter.convert(imageServer));
		} else {
			result.removeImageServer();
		}
		result.setLastModified(Instant.now());
		return result;
	}
}

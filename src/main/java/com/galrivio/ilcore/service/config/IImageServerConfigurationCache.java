package com.galrivio.ilcore.service.config;

import com.galrivio.ap.global.exception.BaseException;
import com.galrivio.il.commons.dao.entity.config.IImageServer;
import com.galrivio.il.commons.model.global.MediaServerData;
import com.galrivio.il.commons.model.global.config.ImageServerDTO;

import java.util.List;
import java.util.Set;

/**
 * Cache of the configured image (media) servers and of the settings data last read from each.
 */
public interface IImageServerConfigurationCache {

	/**
	 * Reloads the configured image servers from the database.
	 *
	 * @param isStartup true at start
	 */
	void refreshCache(boolean isStartup);

	/**
	 * @return all configured image servers
	 */
	Set<IImageServer> getAllImageServers();

	/**
	 * @param imageServerId the image server id
	 * @return the image server, or null
	 */
	IImageServer getImageServerById(String imageServerId);

	/**
	 * @param facilityId the facility id
	 * @param systemId   the system id
	 * @return the image server the system is assigned to, or null
	 * @throws BaseException when the system id is empty
	 */
	IImageServer getImageServerBySystemId(String facilityId, String systemId) throws BaseException;

	/**
	 * @param imageServerId the image server id
	 * @return the settings data last read from the server, or null
	 */
	MediaServerData getSettingData(String imageServerId);

	/**
	 * Keeps the settings data last read from an image server.
	 *
	 * @param imageServer the image server
	 * @param data        the data read from it
	 */
	void updateSettingData(IImageServer imageServer, MediaServerData data);

	/**
	 * Stores the values an image server reported (version, status, paths, ports).
	 *
	 * @param imageServer the image server with its reported values
	 */
	void updateImageServerToSync(ImageServerDTO imageServer);

	/**
	 * Stores imported image servers and reloads the cache.
	 *
	 * @param imageServers the imported image servers
	 */
	void saveImportImageServers(List<ImageServerDTO> imageServers);

	/**
	 * Stores a new image server and sets its id on the DTO.
	 *
	 * @param imageServer     the image server
	 * @param validateSystems true to refresh the cached systems of the server
	 */
	void saveImageServer(ImageServerDTO imageServer, boolean validateSystems);

	/**
	 * Stores the changed image server.
	 *
	 * @param imageServer    the image server
	 * @param removedSystems ids of the systems no longer assigned to it
	 */
	void updateImageServer(ImageServerDTO imageServer, List<String> removedSystems);

	/**
	 * Deletes an image server.
	 *
	 * @param facilityId    the facility id
	 * @param imageServerId the image server id
	 * @param systemIds     ids of the systems of the server, may be null
	 */
	void deleteImageServer(String facilityId, String imageServerId, List<String> systemIds);

	/**
	 * Unassigns a deleted system from its image server in the cache.
	 *
	 * @param facilityId the facility id
	 * @param systemId   the system id
	 */
	void deleteSystemFromImageServer(String facilityId, String systemId);

	/**
	 * @param imageServerIds image server ids
	 * @return the image server of each id, null for an unknown id
	 */
	List<IImageServer> getExportMSList(List<String> imageServerIds);
}

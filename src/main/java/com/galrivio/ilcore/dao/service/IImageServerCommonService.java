package com.galrivio.ilcore.dao.service;

import com.galrivio.il.commons.dao.entity.config.IImageServer;
import com.galrivio.il.commons.model.global.config.ImageServerDTO;

import java.util.List;

/**
 * Transactional access to the stored image servers.
 */
public interface IImageServerCommonService {

	/** @return every image server */
	List<IImageServer> getAll();

	/**
	 * @param imageServer the new image server
	 * @return the stored image server
	 */
	IImageServer save(ImageServerDTO imageServer);

	/**
	 * @param imageServers new image servers
	 * @return an empty image server
	 */
	IImageServer saveAll(List<ImageServerDTO> imageServers);

	/**
	 * @param imageServerDTO the new values, found by id
	 * @return the stored image server, or null for an unknown id
	 */
	IImageServer update(ImageServerDTO imageServerDTO);

	/**
	 * Deletes an image server after removing the image server devices of the given systems.
	 *
	 * @param id the image server id
	 * @param systemIds the systems of the server
	 * @return true when a server was deleted
	 */
	Boolean delete(String id, List<String> systemIds);

	/**
	 * @param systemId the system id
	 * @param deviceId the device id
	 * @return the image server of the system, or null
	 */
	IImageServer deleteImageServerDevice(String systemId, String deviceId);

	/**
	 * @param id the image server id
	 * @return whether the server exists
	 */
	Boolean isExist(String id);

	/**
	 * @param name an image server name
	 * @return whether a server has the name
	 */
	Boolean isNameReserved(String name);

	/**
	 * @param id the image server id
	 * @return the image server, or null
	 */
	IImageServer getById(String id);

	/**
	 * @param name the image server name
	 * @return the image server, or null
	 */
	IImageServer getByName(String name);

	/**
	 * @param id a system id
	 * @return the image server of the system, or null
	 */
	IImageServer getBySystemId(String id);

	/**
	 * @param imageServer the image server, found by id
	 * @param value whether the licence must be sent again
	 * @return the changed image server, or null
	 */
	IImageServer setLicenseRetryFlag(ImageServerDTO imageServer, Boolean value);

	/**
	 * @param mediaServerId the image server id
	 * @param value whether the shifts must be sent again
	 * @return the changed image server, or null
	 */
	IImageServer setShiftsPostRetryFlag(String mediaServerId, Boolean value);

	/**
	 * @param mediaServerId the image server id
	 * @param fullSizePath the path of the full size images
	 * @return the changed image server, or null
	 */
	IImageServer setFullsizePath(String mediaServerId, String fullSizePath);

	/**
	 * @param mediaServerId the image server id
	 * @param thumbnailPath the path of the thumbnails
	 * @return the changed image server, or null
	 */
	IImageServer setThumbnailPath(String mediaServerId, String thumbnailPath);

	/**
	 * @param idList image server ids
	 * @return the image servers with these ids
	 */
	List<IImageServer> getByIdList(List<String> idList);
}

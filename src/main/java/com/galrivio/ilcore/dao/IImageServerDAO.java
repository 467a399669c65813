package com.galrivio.ilcore.dao;

import com.galrivio.il.commons.dao.entity.config.IImageServer;

import java.util.List;

/**
 * Stores and reads the image servers and the image server devices of the systems.
 */
public interface IImageServerDAO {

	/** @return every image server */
	List<IImageServer> getAll();

	/**
	 * @param id the image server id
	 * @return the image server, or null
	 */
	IImageServer getById(String id);

	/**
	 * @param idList image server ids
	 * @return the image servers with these ids
	 */
	List<IImageServer> getByIdList(List<String> idList);

	/**
	 * @param name the image server name
	 * @return the image server, or null
	 */
	IImageServer getByName(String name);

	/**
	 * @param systemId a system id
	 * @return the image server the system is assigned to, or null
	 */
	IImageServer getBySystemId(String systemId);

	/**
	 * Inserts a new image server.
	 *
	 * @param imageServer the image server
	 * @return the stored image server
	 */
	IImageServer add(IImageServer imageServer);

	/**
	 * Inserts new image servers.
	 *
	 * @param imageServers the image servers
	 */
	void addAll(List<IImageServer> imageServers);

	/**
	 * Updates a stored image server.
	 *
	 * @param imageServer the image server
	 * @return the stored image server
	 */
	IImageServer update(IImageServer imageServer);

	/**
	 * Deletes an image server; its systems lose it.
	 *
	 * @param id the image server id
	 * @return true when a server was deleted
	 */
	Boolean delete(String id);

	/**
	 * Removes every image server device of a system.
	 *
	 * @param systemId the system id
	 */
	void deleteImageServerDevices(String systemId);

	/**
	 * Removes one image server device of a system.
	 *
	 * @param systemId the system id
	 * @param deviceId the device id
	 * @return the image server of the system, or null
	 */
	IImageServer deleteImageServerDevice(String systemId, String deviceId);

	/**
	 * @param id the image server id
	 * @param value whether the licence must be sent again
	 * @return the changed image server, or null
	 */
	IImageServer setLicenseRefreshFlag(String id, Boolean value);

	/**
	 * @param id the image server id
	 * @param value whether the shifts must be sent again
	 * @return the changed image server, or null
	 */
	IImageServer setShiftsRefreshFlag(String id, Boolean value);

	/**
	 * @param id the image server id
	 * @param fullsizePath the path of the full size images
	 * @return the changed image server, or null
	 */
	IImageServer setFullsizePath(String id, String fullsizePath);

	/**
	 * @param id the image server id
	 * @param thumbnailPath the path of the thumbnails
	 * @return the changed image server, or null
	 */
	IImageServer setThumbnailPath(String id, String thumbnailPath);
}

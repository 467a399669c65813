package com.galrivio.il.commons.dao.entity.config;

import java.util.Set;

/**
 * An image (media) server that receives the images of the devices of some systems.
 */
public interface IImageServer {

	/** @return the id as text */
	String getImageServerId();

	/** @return the unique name */
	String getName();

	/** @return the IP address or host name */
	String getIp();

	/** @return the HTTP port as text */
	String getHttpPort();

	/** @return the HTTPS port as text */
	String getHttpsPort();

	/** @return whether the server is reached through HTTPS */
	boolean isHttpsEnabled();

	/** @return the last known status, e.g. CONNECTED or DISCONNECTED */
	String getStatus();

	/** @return the software version of the server */
	String getVersion();

	/** @return the path of the full size images */
	String getPathFullsize();

	/**
	 * @param pathFullsize the path of the full size images
	 */
	void setPathFullsize(String pathFullsize);

	/** @return the path of the thumbnails */
	String getPathThumbnail();

	/**
	 * @param pathThumbnail the path of the thumbnails
	 */
	void setPathThumbnail(String pathThumbnail);

	/** @return the ids of the systems assigned to the server */
	Set<String> getSystemIds();

	/** @return the system configurations attached with addSystem */
	Set<ISystemConfig> getSystems();

	/**
	 * Attaches the configuration of an assigned system.
	 *
	 * @param systemConfig the system
	 */
	void addSystem(ISystemConfig systemConfig);
}

/*
 * Maps an image_server row with its address, ports, status and image paths, plus two transient
 * collections of the systems that use the server. The systems hold the link in their own
 * image_server_id column, so nothing in this entity writes it. systemIds and systems are filled at
 * runtime and are not stored. addSystem keeps both collections in step by adding a system and its
 * id together. The two refresh flags have setters only and are stored with the row.
 */
package com.galrivio.ilcore.dao.entity.hibernate.config;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.galrivio.il.commons.dao.entity.config.IImageServer;
import com.galrivio.il.commons.dao.entity.config.ISystemConfig;
import com.galrivio.il.commons.dao.entity.config.hibernate.BaseConfigEntity;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * Image (media) server entity. The systems point to their image server; the DAO fills the ids of
 * those systems when it reads a server.
 */
@Entity
@Table(name = "image_server")
public class ImageServer extends BaseConfigEntity implements IImageServer {

	private static final long serialVersionUID = 1L;

	@Column(name = "name", length = 128)
	private String name;

	@Column(name = "ip", length = 255)
	private String ip;

	/**
	 * Ports are held as text of up to 8 characters, not as numbers, and nothing here checks them.
	 */
	@Column(name = "http_port", length = 8)
	private String httpPort;

	@Column(name = "https_port", length = 8)
	private String httpsPort;

	/**
	 * A primitive boolean, so a new object starts as false.
	 */
	@Column(name = "https_enabled")
	private boolean httpsEnabled;

	@Column(name = "status", length = 32)
	private String status;

	@Column(name = "version", length = 64)
	private String version;

	@Column(name = "path_fullsize", length = 1024)
	private String pathFullsize;

	@Column(name = "path_thumbnail", length = 1024)
	private String pathThumbnail;

	/**
	 * Boxed, so null is possible besides true and false; the same holds for shiftsRefresh.
	 */
	@Column(name = "license_refresh")
	private Boolean licenseRefresh;

	@Column(name = "shifts_refresh")
	private Boolean shiftsRefresh;

	/**
	 * Not stored. The LinkedHashSet keeps ids in the order they were added.
	 */
	@Transient
	private Set<String> systemIds = new LinkedHashSet<>();

	/**
	 * Not stored, and left out of JSON output.
	 */
	@JsonIgnore
	@Transient
	private Set<ISystemConfig> systems = new HashSet<>();

	@Override
	public String getImageServerId() {
		// The id as text, or null until the server is saved.
		return getId() != null ? String.valueOf(getId()) : null;
	}

	@Override
	public String getName() {
		return name;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getIp() {
		return ip;
	}

	/**
	 * @param ip the IP address or host name to set
	 */
	public void setIp(String ip) {
		this.ip = ip;
	}

	@Override
	public String getHttpPort() {
		return httpPort;
	}

	/**
	 * @param httpPort the HTTP port to set
	 */
	public void setHttpPort(String httpPort) {
		this.httpPort = httpPort;
	}

	@Override
	public String getHttpsPort() {
		return httpsPort;
	}

	/**
	 * @param httpsPort the HTTPS port to set
	 */
	public void setHttpsPort(String httpsPort) {
		this.httpsPort = httpsPort;
	}

	@Override
	public boolean isHttpsEnabled() {
		return httpsEnabled;
	}

	/**
	 * @param httpsEnabled whether the server is reached through HTTPS
	 */
	public void setHttpsEnabled(boolean httpsEnabled) {
		this.httpsEnabled = httpsEnabled;
	}

	@Override
	public String getStatus() {
		return status;
	}

	/**
	 * @param status the status to set
	 */
	public void setStatus(String status) {
		this.status = status;
	}

	@Override
	public String getVersion() {
		return version;
	}

	/**
	 * @param version the version to set
	 */
	public void setVersion(String version) {
		this.version = version;
	}

	@Override
	public String getPathFullsize() {
		return pathFullsize;
	}

	/**
	 * @param pathFullsize the path of the full size images
	 */
	@Override
	public void setPathFullsize(String pathFullsize) {
		this.pathFullsize = pathFullsize;
	}

	@Override
	public String getPathThumbnail() {
		return pathThumbnail;
	}

	/**
	 * @param pathThumbnail the path of the thumbnails
	 */
	@Override
	public void setPathThumbnail(String pathThumbnail) {
		this.pathThumbnail = pathThumbnail;
	}

	/**
	 * @param licenseRefresh whether the licence must be sent to the server again
	 */
	public void setLicenseRefresh(Boolean licenseRefresh) {
		this.licenseRefresh = licenseRefresh;
	}

	/**
	 * @param shiftsRefresh whether the shifts must be sent to the server again
	 */
	public void setShiftsRefresh(Boolean shiftsRefresh) {
		this.shiftsRefresh = shiftsRefresh;
	}

	@Override
	public Set<String> getSystemIds() {
		return systemIds;
	}

	/**
	 * @param systemIds the ids of the systems assigned to the server
	 */
	public void setSystemIds(Set<String> systemIds) {
		// Copies into a new ordered set, so later changes to the caller's set do not reach this
		// one, and null becomes an empty set. The systems set is not touched, so the two
		// collections may differ afterwards.
		this.systemIds = systemIds != null ? new LinkedHashSet<>(systemIds) : new LinkedHashSet<>();
	}

	@Override
	public Set<ISystemConfig> getSystems() {
		return systems;
	}

	@Override
	public void addSystem(ISystemConfig systemConfig) {
		// Null is ignored. A system that has no id yet is added to systems but leaves systemIds
		// unchanged.
		if (systemConfig != null) {
			systems.add(systemConfig);
			if (systemConfig.getSystemId() != null) {
				systemIds.add(systemConfig.getSystemId());
			}
		}
	}

	@Override
	public String toString() {
		// Lists the system ids but not the system objects.
		return "ImageServer [id=" + getId() + ", name=" + name + ", ip=" + ip + ", httpPort=" + httpPort
				+ ", httpsPort=" + httpsPort + ", status=" + status + ", systemIds=" + systemIds + "]";
	}
}

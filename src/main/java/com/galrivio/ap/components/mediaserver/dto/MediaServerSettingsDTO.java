/*
 * Carries a media server's reported configuration as a mutable bean with no logic. Every getter
 * returns the stored object itself, not a copy, so changing a returned list or map changes this
 * DTO. Ports appear twice: as a list of port texts per protocol, and as a per-protocol holder with
 * one comma-separated text. Nothing here keeps the two in step. Being a subclass of the base type
 * lets it be kept as an undo snapshot next to the image server object.
 */
package com.galrivio.ap.components.mediaserver.dto;

import com.galrivio.ap.components.mediaserver.dto.v3.ClientDTO;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The configuration a media (image) server reports: version, ports, image paths, storages,
 * profiles and local addresses, plus the errors of the last update. For undo it also keeps the
 * FTP clients the server had before and the systems (with their devices) that were added.
 */
public class MediaServerSettingsDTO extends MediaServerBaseDTO {

	private static final long serialVersionUID = 1L;

	/**
	 * Version text exactly as the server reports it; no parsing or comparison happens here.
	 */
	private String version;

	/**
	 * HTTP and HTTPS ports are kept as text and are not checked for being numbers here.
	 */
	private String httpPort;

	private String httpsPort;

	/**
	 * One list element per port; compare with the holder fields below, which carry one text per
	 * protocol.
	 */
	private List<String> ftpPorts;

	private List<String> ftpsPorts;

	private List<String> sftpPorts;

	private List<String> udsPorts;

	/**
	 * Each holder carries a whole protocol's ports as one comma-separated text.
	 */
	private MediaServerPortsDTO ftp;

	private MediaServerPortsDTO ftps;

	private MediaServerPortsDTO sftp;

	private MediaServerPortsDTO uds;

	private MediaImagePathDTO full;

	private MediaImagePathDTO thumb;

	private List<MediaStorageDTO> storage;

	private List<String> profiles;

	private List<String> localips;

	/**
	 * Errors from the last update as reported; porterror below is a separate single text.
	 */
	private List<String> errors;

	private String porterror;

	/**
	 * Undo data: the FTP clients registered on the server before the change.
	 */
	private List<ClientDTO> previousFtpClients;

	/**
	 * Undo data keyed by system, each with the set of its added devices; being a Set, a device
	 * appears at most once per system.
	 */
	private Map<String, Set<String>> addedFtpClients;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getHttpPort() {
		return httpPort;
	}

	public void setHttpPort(String httpPort) {
		this.httpPort = httpPort;
	}

	public String getHttpsPort() {
		return httpsPort;
	}

	public void setHttpsPort(String httpsPort) {
		this.httpsPort = httpsPort;
	}

	public List<String> getFtpPorts() {
		return ftpPorts;
	}

	public void setFtpPorts(List<String> ftpPorts) {
		this.ftpPorts = ftpPorts;
	}

	public List<String> getFtpsPorts() {
		return ftpsPorts;
	}

	public void setFtpsPorts(List<String> ftpsPorts) {
		this.ftpsPorts = ftpsPorts;
	}

	public List<String> getSftpPorts() {
		return sftpPorts;
	}

	public void setSftpPorts(List<String> sftpPorts) {
		this.sftpPorts = sftpPorts;
	}

	public List<String> getUdsPorts() {
		return udsPorts;
	}

	public void setUdsPorts(List<String> udsPorts) {
		this.udsPorts = udsPorts;
	}

	public MediaServerPortsDTO getFtp() {
		return ftp;
	}

	public void setFtp(MediaServerPortsDTO ftp) {
		this.ftp = ftp;
	}

	public MediaServerPortsDTO getFtps() {
		return ftps;
	}

	public void setFtps(MediaServerPortsDTO ftps) {
		this.ftps = ftps;
	}

	public MediaServerPortsDTO getSftp() {
		return sftp;
	}

	public void setSftp(MediaServerPortsDTO sftp) {
		this.sftp = sftp;
	}

	public MediaServerPortsDTO getUds() {
		return uds;
	}

	public void setUds(MediaServerPortsDTO uds) {
		this.uds = uds;
	}

	public MediaImagePathDTO getFull() {
		return full;
	}

	public void setFull(MediaImagePathDTO full) {
		this.full = full;
	}

	public MediaImagePathDTO getThumb() {
		return thumb;
	}

	public void setThumb(MediaImagePathDTO thumb) {
		this.thumb = thumb;
	}

	public List<MediaStorageDTO> getStorage() {
		return storage;
	}

	public void setStorage(List<MediaStorageDTO> storage) {
		this.storage = storage;
	}

	public List<String> getProfiles() {
		return profiles;
	}

	public void setProfiles(List<String> profiles) {
		this.profiles = profiles;
	}

	public List<String> getLocalips() {
		return localips;
	}

	public void setLocalips(List<String> localips) {
		this.localips = localips;
	}

	public List<String> getErrors() {
		return errors;
	}

	public void setErrors(List<String> errors) {
		this.errors = errors;
	}

	public String getPorterror() {
		return porterror;
	}

	public void setPorterror(String porterror) {
		this.porterror = porterror;
	}

	public List<ClientDTO> getPreviousFtpClients() {
		return previousFtpClients;
	}

	public void setPreviousFtpClients(List<ClientDTO> previousFtpClients) {
		this.previousFtpClients = previousFtpClients;
	}

	public Map<String, Set<String>> getAddedFtpClients() {
		return addedFtpClients;
	}

	public void setAddedFtpClients(Map<String, Set<String>> addedFtpClients) {
		this.addedFtpClients = addedFtpClients;
	}
}

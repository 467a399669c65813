/*
 * Describes one media server: the address and ports used to reach it, the image paths, and the
 * state the server reports (version, status, storage, profiles, local addresses). It extends
 * MediaServerBaseDTO and declares its own serialVersionUID. Ports are kept as strings, and the
 * file transfer protocols hold theirs in sets. The two default path getters are hidden from JSON
 * and return fixed constants that do not depend on the instance's own path fields.
 */
package com.galrivio.il.commons.model.global.config;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.galrivio.ap.components.mediaserver.dto.MediaServerBaseDTO;
import com.galrivio.ap.components.mediaserver.dto.MediaStorageDTO;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A media (image) server as configured here, merged with the settings the server reports
 * (version, storage, profiles, local addresses). The systems map holds, per system id, the ids of the devices assigned to the server.
 */
public class ImageServerDTO extends MediaServerBaseDTO {

    /**
     * Java serialization compares this value between writer and reader, so it has to change when
     * the serialized form changes incompatibly.
     */
    private static final long serialVersionUID = 1L;

    /** Default path of full size images on a media server. */
    private static final String DEFAULT_FULLSIZE_PATH = "images/fullsize";

    /** Default path of thumbnails on a media server. */
    private static final String DEFAULT_THUMBNAIL_PATH = "images/thumbnail";

    private String id;
    private String name;
    private String ip;
    /**
     * Ports are strings, so a value such as "8080" is passed on unparsed and is not range checked
     * here.
     */
    private String httpPort;
    private String httpsPort;
    private Boolean httpsEnabled;
    /**
     * A port listed twice is kept only once. The set type, and with it the iteration order, is
     * whatever the caller supplies.
     */
    private Set<String> ftpPorts;
    private Set<String> ftpsPorts;
    private Set<String> sftpPorts;
    private Set<String> udsPorts;
    /** system id to the ids of the devices assigned to this server */
    private Map<String, Set<String>> systems;
    /**
     * Null until set, and this class never fills it from the default constant itself.
     */
    private String pathFullsize;
    private String pathThumbnail;
    private String version;
    /** health state name, e.g. OK or DISCONNECTED */
    private String status;
    private List<MediaStorageDTO> storage;
    private List<String> profiles;
    private List<String> localips;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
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

    @JsonProperty("httpsEnabled")
    public Boolean isHttpsEnabled() {
        return httpsEnabled;
    }

    public void setHttpsEnabled(Boolean httpsEnabled) {
        this.httpsEnabled = httpsEnabled;
    }

    public Set<String> getFtpPorts() {
        return ftpPorts;
    }

    public void setFtpPorts(Set<String> ftpPorts) {
        this.ftpPorts = ftpPorts;
    }

    public Set<String> getFtpsPorts() {
        return ftpsPorts;
    }

    public void setFtpsPorts(Set<String> ftpsPorts) {
        this.ftpsPorts = ftpsPorts;
    }

    public Set<String> getSftpPorts() {
        return sftpPorts;
    }

    public void setSftpPorts(Set<String> sftpPorts) {
        this.sftpPorts = sftpPorts;
    }

    public Set<String> getUdsPorts() {
        return udsPorts;
    }

    public void setUdsPorts(Set<String> udsPorts) {
        this.udsPorts = udsPorts;
    }

    public Map<String, Set<String>> getSystems() {
        return systems;
    }

    /**
     * Example: {"S1": {"3", "7"}} assigns devices 3 and 7 of system S1 to this server. The map is
     * kept by reference, not copied.
     */
    public void setSystems(Map<String, Set<String>> systems) {
        this.systems = systems;
    }

    public String getPathFullsize() {
        return pathFullsize;
    }

    public void setPathFullsize(String pathFullsize) {
        this.pathFullsize = pathFullsize;
    }

    public String getPathThumbnail() {
        return pathThumbnail;
    }

    public void setPathThumbnail(String pathThumbnail) {
        this.pathThumbnail = pathThumbnail;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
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

    /**
     * @return the path full size images are stored under when none is configured
     */
    @JsonIgnore
    public String getDefaultFullsizePath() {
        // Returns "images/fullsize" even when pathFullsize is set, so callers must pick between
        // the two values themselves.
        return DEFAULT_FULLSIZE_PATH;
    }

    /**
     * @return the path thumbnails are stored under when none is configured
     */
    @JsonIgnore
    public String getDefaultThumbnailPath() {
        // Likewise returns the thumbnail constant regardless of pathThumbnail.
        return DEFAULT_THUMBNAIL_PATH;
    }
}

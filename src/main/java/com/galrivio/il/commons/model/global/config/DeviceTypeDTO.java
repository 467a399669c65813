/*
 * Describes a device type by name, label and template name, plus Boolean flags for what its
 * devices do: read barcodes, capture images, produce overlays, PLY files, media, videos, live
 * streams, point clouds or metadata, or act as a controller. It is the base for the clone, import
 * and V2 listing types, which add their own fields and reuse these accessors. Every field is a
 * nullable wrapper, and only sambaProtocol has a default.
 */
package com.galrivio.il.commons.model.global.config;

/**
 * A device type and the capabilities of its devices.
 */
public class DeviceTypeDTO {

    /**
     * DeviceDTO refers to its type through this name, and FacilityConfigDTO keys its type map by
     * it, so two types with the same name would collide in that map.
     */
    private String name;
    private String label;
    private String templateName;
    /**
     * The capability flags are Boolean, so each can be true, false or null.
     * Boolean.TRUE.equals(flag) reads null as false, while unboxing a null flag throws
     * NullPointerException.
     */
    private Boolean readsBarcode;
    private Boolean capturesImages;
    private Boolean matrixImages;
    private Boolean generatesOverlay;
    private Boolean generatesPly;
    private Boolean generatesMedia;
    /** false when not given: adding a type reads it as a plain boolean */
    private Boolean sambaProtocol = Boolean.FALSE;
    /**
     * Like the other flags apart from sambaProtocol, this one has no default and stays null until
     * set.
     */
    private Boolean controller;
    private Boolean generatesVideos;
    private Boolean generatesLiveStream;
    private Boolean generatesPointCloud;
    private Boolean generatesMetadata;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getTemplateName() {
        return templateName;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    public Boolean getReadsBarcode() {
        return readsBarcode;
    }

    public void setReadsBarcode(Boolean readsBarcode) {
        this.readsBarcode = readsBarcode;
    }

    public Boolean getCapturesImages() {
        return capturesImages;
    }

    public void setCapturesImages(Boolean capturesImages) {
        this.capturesImages = capturesImages;
    }

    public Boolean getMatrixImages() {
        return matrixImages;
    }

    public void setMatrixImages(Boolean matrixImages) {
        this.matrixImages = matrixImages;
    }

    public Boolean getGeneratesOverlay() {
        return generatesOverlay;
    }

    public void setGeneratesOverlay(Boolean generatesOverlay) {
        this.generatesOverlay = generatesOverlay;
    }

    public Boolean getGeneratesPly() {
        return generatesPly;
    }

    public void setGeneratesPly(Boolean generatesPly) {
        this.generatesPly = generatesPly;
    }

    public Boolean getGeneratesMedia() {
        return generatesMedia;
    }

    public void setGeneratesMedia(Boolean generatesMedia) {
        this.generatesMedia = generatesMedia;
    }

    public Boolean getSambaProtocol() {
        return sambaProtocol;
    }

    public void setSambaProtocol(Boolean sambaProtocol) {
        this.sambaProtocol = sambaProtocol;
    }

    public Boolean getController() {
        return controller;
    }

    public void setController(Boolean controller) {
        this.controller = controller;
    }

    public Boolean getGeneratesVideos() {
        return generatesVideos;
    }

    public void setGeneratesVideos(Boolean generatesVideos) {
        this.generatesVideos = generatesVideos;
    }

    public Boolean getGeneratesLiveStream() {
        return generatesLiveStream;
    }

    public void setGeneratesLiveStream(Boolean generatesLiveStream) {
        this.generatesLiveStream = generatesLiveStream;
    }

    public Boolean getGeneratesPointCloud() {
        return generatesPointCloud;
    }

    public void setGeneratesPointCloud(Boolean generatesPointCloud) {
        this.generatesPointCloud = generatesPointCloud;
    }

    public Boolean getGeneratesMetadata() {
        return generatesMetadata;
    }

    public void setGeneratesMetadata(Boolean generatesMetadata) {
        this.generatesMetadata = generatesMetadata;
    }
}

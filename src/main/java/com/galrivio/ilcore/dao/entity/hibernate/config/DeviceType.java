package com.galrivio.ilcore.dao.entity.hibernate.config;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.galrivio.il.commons.dao.entity.config.IDeviceType;

import java.io.Serializable;
import java.time.Instant;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.persistence.UniqueConstraint;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Device Type entity object POJO.
 * 
 *
 */
@Entity
@Table(name = "device_types", 
uniqueConstraints={
    @UniqueConstraint(columnNames = "name"),
    @UniqueConstraint(columnNames = "label")
})
public class DeviceType implements IDeviceType, Serializable {

	/** The Serial Version UID. */
	private static final long serialVersionUID = -8862964316150130405L;

	  /**
     * The bean's logger.
     */
    public final static Logger LOG = LoggerFactory.getLogger(DeviceType.class);

    // There is no generator, so the id must be set before the type is persisted.
    @Id
    @Column(name = "id")
    private Integer id;
    
	// Unique per table, and so is label.
	@Column(name = "name")
    private String name;
	
	@Column(name = "label")
	private String label;
	

	@Column(name = "template_name" )
	private String templateName;
	
	@Column(name = "created_by", length = 100)
	private String createdBy;
	
	// The database default applies only where the schema is created from this definition.
	@Column(name = "created_at", columnDefinition = "TIMESTAMP WITH TIME ZONE DEFAULT CURRENT_TIMESTAMP")
	private Instant createdAt;
	
	// Loaded together with the type, so the flag getters can read the codes.
	@JsonIgnore
	@ManyToMany(fetch = FetchType.EAGER)
    @JoinTable( name = "device_types_attributes",
               joinColumns = @JoinColumn(
                 name = "device_type_id", referencedColumnName = "id"),
               inverseJoinColumns = @JoinColumn(
                 name = "device_attribute_id", referencedColumnName = "id"))
	private Set<DeviceAttributes> deviceAttributes = new HashSet<>();

	// Not persisted. This is a cache of attribute codes that isAttributePresent fills lazily and
	// that the flag setters add to.
	@Transient	
	private Set<String> attributeCodes = new HashSet<>();

	@JsonIgnore
	@ManyToMany(fetch = FetchType.EAGER)
	@JoinTable( name = "device_overlay_types",
        joinColumns = @JoinColumn(
          name = "device_type_id", referencedColumnName = "id"),
        inverseJoinColumns = @JoinColumn(
          name = "object_overlay_type_id", referencedColumnName = "id"))
	private Set<ObjectOverlayType> overlayTypes;
	
	/**
	 * @return the id
	 */
	@Override
	public Integer getId() {
		return id;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(Integer id) {
		this.id = id;
	}

	/**
	 * @return the name
	 */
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

	

	/**
	 * @return the templateName
	 */
	@Override
	public String getTemplateName() {
		return templateName;
	}

	/**
	 * @param templateName the templateName to set
	 */
	public void setTemplateName(String templateName) {
		this.templateName = templateName;
	}

	/**
	 * Return if this device type reads a barcode or not.
	 */
	public Boolean getReadsBarcode() {
		return isAttributePresent("reads_barcode");
	}

	/**
	 * @param readsBarcode the readsBarcode to set
	 * FIXME: refactor this to make this not sound like it's getting one thing and saving another
	 */
	public void setReadsBarcode(Boolean readsBarcode) {
		// True only adds the code to the transient cache. False or null removes nothing, and
		// nothing reaches the database. The same rule holds for every flag setter below.
		if(Boolean.TRUE.equals(readsBarcode))
			attributeCodes.add("reads_barcode");
	}

	/**
	 * Return if this device type captures images or not.
	 */
	@Override
	public Boolean getCapturesImages() {
		return isAttributePresent("captures_images");
	}

	/**
	 * @param capturesImages the capturesImages to set
	 * FIXME: refactor this to make this not sound like it's getting one thing and saving another
	 */
	public void setCapturesImages(Boolean capturesImages) {
		if(Boolean.TRUE.equals(capturesImages))
			attributeCodes.add("captures_images");
	}

	/**
	 * @return the matrixImages
	 */
	@Override
	public Boolean getMatrixImages() {
		return isAttributePresent("matrix_images");
	}

	/**
	 * @param matrixImages the matrixImages to set
	 * FIXME: refactor this to make this not sound like it's getting one thing and saving another
	 */
	public void setMatrixImages(Boolean matrixImages) {
		if(Boolean.TRUE.equals(matrixImages))
			attributeCodes.add("matrix_images");
	}

	/**
	 * @return the generatesOverlay
	 */
	@Override
	public Boolean getGeneratesOverlay() {
		return isAttributePresent("generates_overlay");
	}

	/**
	 * @param generatesOverlay the generatesOverlay to set
	 * FIXME: refactor this to make this not sound like it's getting one thing and saving another
	 */
	public void setGeneratesOverlay(Boolean generatesOverlay) {
		if(Boolean.TRUE.equals(generatesOverlay))
			attributeCodes.add("generates_overlay");
	}
	
	/**
	 * Return if this device type generates a media (video, image, audio, etc) or not.
	 */
	public Boolean getGeneratesMedia() {
		return isAttributePresent("generates_media");
	}
	
	/**
	 * @param generatesMedia
	 * FIXME: refactor this to make this not sound like it's getting one thing and saving another
	 */
	public void setGeneratesMedia(Boolean generatesMedia) {
		if(Boolean.TRUE.equals(generatesMedia))
			attributeCodes.add("generates_media");
	}
	
	/**
	 * @return if this device type generates a ply file.
	 */
	public Boolean getGeneratesPly() {
		return isAttributePresent("generates_ply");
	}
	
	/**
	 * @param generatesPly the generatesPly to set
	 */
	public void setGeneratesPly(Boolean generatesPly) {
		if(Boolean.TRUE.equals(generatesPly))
			attributeCodes.add("generates_ply");
	}
	
	/**
	 * @return if this device type uses Samba protocol or not.
	 */
	public Boolean getSambaProtocol() {
		return isAttributePresent("samba_protocol");
	}

	/**
	 * @param sambaProtocol the sambaProtocol to set
	 */
	public void setSambaProtocol(Boolean sambaProtocol) {
		if(Boolean.TRUE.equals(sambaProtocol))
			attributeCodes.add("samba_protocol");
	}

	/**
	 * @return if this device type is a controller or not.
	 */
	public Boolean getController() {
		return isAttributePresent("controller");
	}

	/**
	 * @param controller the controller to set
	 */
	public void setController(Boolean controller) {
		if(Boolean.TRUE.equals(controller))
			attributeCodes.add("controller");
	}
	
	/**
	 * @return whether this device type generates videos.
	 */
	public Boolean getGeneratesVideos() {
		return isAttributePresent("generates_videos");
	}
	
	/**
	 * @param generatesVideos
	 * FIXME: refactor this to make this not sound like it's getting one thing and saving another
	 */
	public void setGeneratesVideos(Boolean generatesVideos) {
		if(Boolean.TRUE.equals(generatesVideos))
			attributeCodes.add("generates_videos");
	}

	/**
	 * @return the generatesLiveStream
	 */
	public Boolean getGeneratesLiveStream() {
		return isAttributePresent("generates_live_stream");
	}

	/**
	 * @param generatesLiveStream the generatesLiveStream to set
	 * FIXME: refactor this to make this not sound like it's getting one thing and saving another
	 */
	public void setGeneratesLiveStream(Boolean generatesLiveStream) {
		if(Boolean.TRUE.equals(generatesLiveStream))
			attributeCodes.add("generates_live_stream");
	}

	/**
	 * @return whether the device generates a point cloud file.
	 */
	public Boolean getGeneratesPointCloud() {
		return isAttributePresent("generates_point_cloud");
	}
	
	/**
	 * @param generatesPointCloud
	 * FIXME: refactor this to make this not sound like it's getting one thing and saving another
	 */
	public void setGeneratesPointCloud(Boolean generatesPointCloud) {
		if(Boolean.TRUE.equals(generatesPointCloud))
			attributeCodes.add("generates_point_cloud");
	}
	
	/**
	 * @return whether the device generates metadata.
	 */
	public Boolean getGeneratesMetadata() {
		return isAttributePresent("generates_metadata");
	}
	
	/**
	 * @param generatesMetadata
	 * FIXME: refactor this to make this not sound like it's getting one thing and saving another
	 */
	public void setGeneratesMetadata(Boolean generatesMetadata) {
		if(Boolean.TRUE.equals(generatesMetadata))
			attributeCodes.add("generates_metadata");
	}

	/**
	 * Checks whether an attribute is active on the deviceType.
	 * 
	 * @param attributeCode the attribute code to look for
	 * @return true if the code is among the device type's attribute codes
	 */
	private boolean isAttributePresent(String attributeCode) {
		// A null deviceAttributes answers false for every code, including codes the setters added
		// to the cache.
		if(deviceAttributes != null) {
			// The codes of deviceAttributes are added to the cache on every call, so codes that a
			// setter added first do not hide them. A code removed from deviceAttributes stays cached.
			deviceAttributes.forEach(da -> attributeCodes.add(da.getCode()));
			return attributeCodes.contains(attributeCode);
		} else {
			return false;
		}
	}

	/**
	 * @return the deviceAttributes
	 */
	public Set<DeviceAttributes> getDeviceAttributes() {
		return deviceAttributes;
	}

	/**
	 * @param deviceAttributes the deviceAttributes to set
	 */
	public void setDeviceAttributes(Set<DeviceAttributes> deviceAttributes) {
		this.deviceAttributes = deviceAttributes;
	}
	
	/**
	 * @return the overlayTypes
	 */
	public Set<ObjectOverlayType> getOverlayTypes() {
		return overlayTypes;
	}

	/**
	 * @param overlayTypes the overlayTypes to set
	 */
	public void setOverlayTypes(Set<ObjectOverlayType> overlayTypes) {
		this.overlayTypes = overlayTypes;
	}

	/**
	 * @return the label
	 */
	@Override
	public String getLabel() {
		return label;
	}

	/**
	 * @param label the label to set
	 */
	public void setLabel(String label) {
		this.label = label;
	}

	/**
	 * @return the createdBy
	 */
	@Override
	public String getCreatedBy() {
		return createdBy;
	}

	/**
	 * @param createdBy the createdBy to set
	 */
	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}

	/**
	 * @return the createdAt
	 */
	public Instant getCreatedAt() {
		return createdAt;
	}

	/**
	 * @param createdAt the createdAt to set
	 */
	public void setCreatedAt(Instant createdAt) {
		this.createdAt = createdAt;
	}

	/**
	 * @return the attributeCodes
	 */
	public Set<String> getAttributeCodes() {
		return attributeCodes;
	}

	/**
	 * @param attributeCodes the attributeCodes to set
	 */
	public void setAttributeCodes(Set<String> attributeCodes) {
		// Replaces the cache. An empty set makes the next flag read refill it from
		// deviceAttributes.
		this.attributeCodes = attributeCodes;
	}
	
	@Override
	public String toString() {
		return "DeviceType [name=" + name +  
		  ", deviceAttributes =" + deviceAttributes +
		  ", overlayTypes=" + overlayTypes +
				", getId()=" + getId() + "]";
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		DeviceType that = (DeviceType) obj;
		// Equality uses only the id, so two types that both lack an id are equal.
		return Objects.equals(id, that.id);
	}
	
	@Override
	public int hashCode() {
		// Consistent with equals. Objects.hash(5) gives 31 * 1 + 5 = 36.
		return Objects.hash(id);

	}
}

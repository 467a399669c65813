package com.galrivio.il.commons.dao.entity.config;

/**
 * A device type with the attributes its devices have.
 */
public interface IDeviceType {

	/** @return the id */
	Integer getId();

	/** @return the unique name */
	String getName();

	/** @return the unique label */
	String getLabel();

	/** @return the template name */
	String getTemplateName();

	/** @return who created the type; "script" marks the built-in types */
	String getCreatedBy();

	/** @return whether the devices capture images */
	Boolean getCapturesImages();

	/** @return whether the devices deliver matrix images */
	Boolean getMatrixImages();

	/** @return whether the devices generate overlays */
	Boolean getGeneratesOverlay();
}

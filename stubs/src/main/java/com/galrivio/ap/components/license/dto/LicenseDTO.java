// Stand-in for the licence component's LicenseDTO. This build has no licence: the licence stand-in
// only ever hands out a DTO saying that there is no licence file and no valid key.
package com.galrivio.ap.components.license.dto;

/**
 * What is known about the installed licence.
 */
public class LicenseDTO {

	private String id;

	private String family;

	private String licenseeName;

	private String[] productNames;

	/** TRUE when no licence file is installed. */
	private Boolean noFile;

	/** true when the installed licence carries a valid key. */
	private boolean hasValidKey;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFamily() {
		return family;
	}

	public void setFamily(String family) {
		this.family = family;
	}

	public String getLicenseeName() {
		return licenseeName;
	}

	public void setLicenseeName(String licenseeName) {
		this.licenseeName = licenseeName;
	}

	public String[] getProductNames() {
		return productNames;
	}

	public void setProductNames(String[] productNames) {
		this.productNames = productNames;
	}

	public Boolean getNoFile() {
		return noFile;
	}

	public void setNoFile(Boolean noFile) {
		this.noFile = noFile;
	}

	public boolean isHasValidKey() {
		return hasValidKey;
	}

	public void setHasValidKey(boolean hasValidKey) {
		this.hasValidKey = hasValidKey;
	}
}

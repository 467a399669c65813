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

	public String getFamily() {
		return family;
	}

	public String getLicenseeName() {
		return licenseeName;
	}

	public String[] getProductNames() {
		return productNames;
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

// Stand-in for the login module's ApLoginSettings: one key/value setting of the sign-in stand-in.
package com.galrivio.ap.components.loginmodule.model;

/**
 * One sign-in setting, e.g. "idle_timeout" or "isGuestEnabled".
 */
public class ApLoginSettings {

	private String key;

	private String value;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}

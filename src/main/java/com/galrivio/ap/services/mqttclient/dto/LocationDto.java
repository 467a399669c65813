/*
 * Mutable bean with three optional text fields and no validation. ProductDataStatus holds one as
 * its location info, and any field may stay null.
 */
package com.galrivio.ap.services.mqttclient.dto;

/**
 * Where the facility is: country, state and city.
 */
public class LocationDto {

	private String countryName;

	private String stateName;

	private String cityName;

	public String getCountryName() {
		return countryName;
	}

	public void setCountryName(String countryName) {
		this.countryName = countryName;
	}

	public String getStateName() {
		return stateName;
	}

	public void setStateName(String stateName) {
		this.stateName = stateName;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}
}

/*
 * Plain mutable bean with no validation. Every part is text and may be null, so any kind of
 * measured value travels in the same shape.
 */
package com.galrivio.ap.services.mqttclient.dto;

/**
 * One statistic of status data: its name, its value and the expected value.
 */
public class CustomStatDTO {

	private String name;

	private String value;

	private String expected;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getExpected() {
		return expected;
	}

	public void setExpected(String expected) {
		this.expected = expected;
	}
}

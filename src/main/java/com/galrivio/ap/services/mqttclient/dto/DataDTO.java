/*
 * Mutable bean with no validation, and every field may be null. It does not override equals or
 * hashCode. So when DataNode keeps these in a Set, identity decides what counts as a duplicate,
 * and two entries with the same data type can both be kept.
 */
package com.galrivio.ap.services.mqttclient.dto;

import java.util.List;

/**
 * One kind of status data of a node (e.g. "Operational" or "Health"): its status, the error
 * message and the statistics behind it.
 */
public class DataDTO {

	private String dataType;

	private String status;

	private String errorMessage;

	private List<CustomStatDTO> statistics;

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public List<CustomStatDTO> getStatistics() {
		return statistics;
	}

	public void setStatistics(List<CustomStatDTO> statistics) {
		this.statistics = statistics;
	}
}

/*
 * Extends the heartbeat bean, so a status message carries the deployment id, heartbeat time and
 * HTTPS URL beside the facility fields declared here. dataNode is the single root of the status
 * tree, and its children nest through DataNode.dataNode. All fields are mutable and unchecked, and
 * any of them may be null.
 */
package com.galrivio.ap.services.mqttclient.dto;

import java.util.List;

/**
 * Heartbeat message with the product status: the facility's name, product type, location and
 * groups, and the tree of status nodes (facility, system groups, systems, devices, media servers).
 */
public class ProductDataStatus extends HeartBeatMessageData {

	/**
	 * Kept separate from the inherited httpsUrl; nothing here derives one from the other.
	 */
	private String callBackUrl;

	private String name;

	private String productType;

	private LocationDto locationInfo;

	private List<String> groups;

	private DataNode dataNode;

	public String getCallBackUrl() {
		return callBackUrl;
	}

	public void setCallBackUrl(String callBackUrl) {
		this.callBackUrl = callBackUrl;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getProductType() {
		return productType;
	}

	public void setProductType(String productType) {
		this.productType = productType;
	}

	public LocationDto getLocationInfo() {
		return locationInfo;
	}

	public void setLocationInfo(LocationDto locationInfo) {
		this.locationInfo = locationInfo;
	}

	public List<String> getGroups() {
		return groups;
	}

	public void setGroups(List<String> groups) {
		this.groups = groups;
	}

	public DataNode getDataNode() {
		return dataNode;
	}

	public void setDataNode(DataNode dataNode) {
		this.dataNode = dataNode;
	}
}

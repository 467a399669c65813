/*
 * Recursive bean: dataNode holds child nodes of this same type, so the tree is as deep as the
 * nested lists go, and a null or empty list ends a branch. Status data is a Set of DataDTO, whose
 * members are compared by identity.
 */
package com.galrivio.ap.services.mqttclient.dto;

import java.util.List;
import java.util.Set;

/**
 * A node of the product status tree (facility, system group, system, device group, device or
 * media server) with its status data and its child nodes.
 */
public class DataNode {

	private String name;

	private String type;

	private Set<DataDTO> data;

	private List<DataNode> dataNode;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Set<DataDTO> getData() {
		return data;
	}

	public void setData(Set<DataDTO> data) {
		this.data = data;
	}

	public List<DataNode> getDataNode() {
		return dataNode;
	}

	public void setDataNode(List<DataNode> dataNode) {
		this.dataNode = dataNode;
	}
}

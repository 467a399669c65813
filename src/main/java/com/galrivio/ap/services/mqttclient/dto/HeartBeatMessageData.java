/*
 * Mutable bean that BIPMqttClientConfiguration fills each time the prototype bean is requested;
 * heartBeatTime there is epoch milliseconds from System.currentTimeMillis. ProductDataStatus
 * extends it, so every status message carries these three fields too.
 */
package com.galrivio.ap.services.mqttclient.dto;

/**
 * Heartbeat message sent to the BIP server over MQTT: which deployment sends it, when, and the
 * HTTPS URL under which the deployment's REST API is reached.
 */
public class HeartBeatMessageData {

	private String deploymentId;

	private long heartBeatTime;

	private String httpsUrl;

	public String getDeploymentId() {
		return deploymentId;
	}

	public void setDeploymentId(String deploymentId) {
		this.deploymentId = deploymentId;
	}

	public long getHeartBeatTime() {
		return heartBeatTime;
	}

	public void setHeartBeatTime(long heartBeatTime) {
		this.heartBeatTime = heartBeatTime;
	}

	public String getHttpsUrl() {
		return httpsUrl;
	}

	public void setHttpsUrl(String httpsUrl) {
		this.httpsUrl = httpsUrl;
	}
}

/*
 * Binds the MQTT and heartbeat settings from Spring placeholders. Each has a default after the
 * colon, so the bean starts with no configuration at all: a local broker on port 1883, QoS 1, a 10
 * s connect timeout, 60 s for both the keep-alive and the reconnect interval, and empty strings
 * for the rest. BIPMqttClientConfiguration reads them when it connects and when it builds
 * heartbeats. The getters are the only access.
 */
package com.galrivio.ap.services.mqttclient.configuration;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Settings of the MQTT client that publishes to the BIP server, read from
 * lda-properties/mqttClientConfig.properties.
 */
@Component
public class MqttClientProperties {

	/** Broker address, e.g. tcp://127.0.0.1:1883. */
	@Value("${MQTT_BROKER_URL:tcp://127.0.0.1:1883}")
	private String brokerUrl;

	/** Client id; empty means a generated one. */
	@Value("${MQTT_CLIENT_ID:}")
	private String clientId;

	/**
	 * Empty by default; BIPMqttClientConfiguration sends credentials only when this is non-blank.
	 */
	@Value("${MQTT_USERNAME:}")
	private String username;

	/**
	 * Used only together with a non-blank username; an empty value is sent as an empty password.
	 */
	@Value("${MQTT_PASSWORD:}")
	private String password;

	/** Quality of service of published messages: 0, 1 or 2. */
	@Value("${MQTT_QOS:1}")
	private int qos;

	/** Seconds to wait for the broker when connecting. */
	@Value("${MQTT_CONNECTION_TIMEOUT:10}")
	private int connectionTimeout;

	/** Seconds between keep-alive pings. */
	@Value("${MQTT_KEEP_ALIVE_INTERVAL:60}")
	private int keepAliveInterval;

	/** Seconds to wait after a failed connect before trying again. */
	@Value("${MQTT_RECONNECT_INTERVAL:60}")
	private int reconnectInterval;

	/** Id of this deployment in the heartbeat; empty means the host name. */
	@Value("${DEPLOYMENT_ID:}")
	private String deploymentId;

	/** HTTPS URL of this deployment's REST API, sent when REST_API_SERVER_URL is not set. */
	@Value("${HTTPS_URL:}")
	private String httpsUrl;

	public String getBrokerUrl() {
		return brokerUrl;
	}

	public String getClientId() {
		return clientId;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	public int getQos() {
		return qos;
	}

	public int getConnectionTimeout() {
		return connectionTimeout;
	}

	public int getKeepAliveInterval() {
		return keepAliveInterval;
	}

	public int getReconnectInterval() {
		return reconnectInterval;
	}

	public String getDeploymentId() {
		return deploymentId;
	}

	public String getHttpsUrl() {
		return httpsUrl;
	}
}

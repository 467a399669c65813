/*
 * Owns the one Paho MQTT client for the BIP broker and builds heartbeat messages from
 * MqttClientProperties. init creates the client once after injection and calls connect.
 * getBipMqttClient is the way out for callers: it retries connect when the client is down and the
 * reconnect interval since lastConnectAttempt has passed, and it gives null rather than a
 * disconnected client. connect, getBipMqttClient and close are synchronized on this bean, so a
 * retry and a shutdown cannot interleave.
 */
package com.galrivio.ap.services.mqttclient.configuration;

import com.galrivio.ap.services.mqttclient.dto.HeartBeatMessageData;

import java.net.InetAddress;
import java.net.UnknownHostException;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Scope;

/**
 * Holds the MQTT client connected to the BIP broker. It connects at start; when the broker cannot
 * be reached, start goes on and the connection is tried again when the client is next asked for,
 * at most once per reconnect interval. A connection lost later is restored by the client itself.
 * Also gives the heartbeat message bean "heartBeatMessageData".
 */
@Configuration
public class BIPMqttClientConfiguration {

	private static final Logger LOG = LoggerFactory.getLogger(BIPMqttClientConfiguration.class);

	@Autowired
	private MqttClientProperties properties;

	/**
	 * Null when construction failed in init; every method then returns early, so no connection is
	 * tried again.
	 */
	private MqttClient bipMqttClient;

	/**
	 * Epoch milliseconds of the last connect call, stamped before the attempt so a failed try also
	 * starts the wait.
	 */
	private long lastConnectAttempt;

	/**
	 * Creates the client and tries to connect it. Failures are logged and do not stop the start.
	 */
	@PostConstruct
	public void init() {
		// A null or blank configured id falls back to a random id generated by Paho.
		String clientId = isEmpty(properties.getClientId()) ? MqttClient.generateClientId() : properties.getClientId();
		try {
			bipMqttClient = new MqttClient(properties.getBrokerUrl(), clientId, new MemoryPersistence());
			// setTimeToWait takes milliseconds, and the timeout in seconds is clamped to at least
			// 1. For example, 0 or -5 gives 1000 ms and 10 gives 10000 ms, so a non-positive
			// setting still yields a bounded wait.
			bipMqttClient.setTimeToWait(Math.max(properties.getConnectionTimeout(), 1) * 1000L);
		} catch (MqttException | IllegalArgumentException e) {
			// A malformed broker URL makes Paho throw IllegalArgumentException; both failures
			// leave the client null and start goes on.
			LOG.error("Cannot create the MQTT client for broker {}: {}", properties.getBrokerUrl(), e.getMessage());
			return;
		}
		connect();
	}

	/**
	 * @return the MQTT client when it is connected (connecting it first if it is not and the
	 *         reconnect interval has passed), otherwise null
	 */
	public synchronized MqttClient getBipMqttClient() {
		if (bipMqttClient == null) {
			return null;
		}
		// The multiplication is done in long, so large interval values cannot overflow int.
		// Example with the default 60 s: after a failed attempt at t=0, a call at t=30 s skips
		// connect and returns null, and the first call from t=60 s tries again.
		if (!bipMqttClient.isConnected()
				&& System.currentTimeMillis() - lastConnectAttempt >= properties.getReconnectInterval() * 1000L) {
			connect();
		}
		// Connected state is checked again because connect only logs a failure; callers must
		// handle null.
		return bipMqttClient.isConnected() ? bipMqttClient : null;
	}

	/**
	 * The heartbeat message with this deployment's id, the HTTPS URL and the time it was made.
	 *
	 * @return a new heartbeat message on every request
	 */
	@Bean(name = "heartBeatMessageData")
	@Scope(ConfigurableBeanFactory.SCOPE_PROTOTYPE)
	public HeartBeatMessageData heartBeatMessageData() {
		// Prototype scope makes Spring run this for each lookup, so the time is when the bean was
		// requested, not when the application started.
		HeartBeatMessageData data = new HeartBeatMessageData();
		// A blank deployment id falls back to the local host name, which is resolved again on
		// every call.
		data.setDeploymentId(isEmpty(properties.getDeploymentId()) ? hostName() : properties.getDeploymentId());
		data.setHttpsUrl(properties.getHttpsUrl());
		data.setHeartBeatTime(System.currentTimeMillis());
		return data;
	}

	/**
	 * Disconnects and closes the client when the application stops.
	 */
	@PreDestroy
	public synchronized void close() {
		if (bipMqttClient == null) {
			return;
		}
		try {
			// disconnect is only tried on a connected client. Any MqttException ends the method
			// with a warning, not an exception.
			if (bipMqttClient.isConnected()) {
				bipMqttClient.disconnect();
			}
			bipMqttClient.close();
		} catch (MqttException e) {
			LOG.warn("Cannot close the MQTT client: {}", e.getMessage());
		}
	}

	private synchronized void connect() {
		// Stamped first, so the throttle in getBipMqttClient counts from the start of this attempt
		// whether or not it succeeds.
		lastConnectAttempt = System.currentTimeMillis();
		MqttConnectOptions options = new MqttConnectOptions();
		// Automatic reconnect covers a connection lost after a successful connect. With a clean
		// session, the broker keeps no subscriptions or queued messages between connections.
		options.setAutomaticReconnect(true);
		options.setCleanSession(true);
		options.setConnectionTimeout(properties.getConnectionTimeout());
		options.setKeepAliveInterval(properties.getKeepAliveInterval());
		// Credentials are sent only when a username is set; a null password is then sent as an
		// empty char array.
		if (!isEmpty(properties.getUsername())) {
			options.setUserName(properties.getUsername());
			options.setPassword(properties.getPassword() == null ? new char[0] : properties.getPassword().toCharArray());
		}
		try {
			bipMqttClient.connect(options);
			LOG.info("MQTT client connected to {}", properties.getBrokerUrl());
		} catch (MqttException e) {
			// The failure is only logged, so init never stops start-up and callers see the state
			// through isConnected.
			LOG.warn("MQTT client cannot connect to {}: {}", properties.getBrokerUrl(), e.getMessage());
		}
	}

	private static String hostName() {
		try {
			return InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e) {
			// Fallback id when the local host name cannot be resolved.
			return "localhost";
		}
	}

	/**
	 * A value of only spaces counts as empty, so it falls back exactly like an unset one.
	 */
	private static boolean isEmpty(String value) {
		return value == null || value.trim().isEmpty();
	}
}

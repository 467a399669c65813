/*
 * Validates one raw MQTT message and publishes it through a client the caller supplies. The
 * service keeps no client or state of its own. A null from
 * BIPMqttClientConfiguration.getBipMqttClient, which comes back when the broker is down, is
 * rejected here with ClientNotFoundException.
 */
package com.galrivio.ap.services.mqttclient.service;

import com.galrivio.bip.components.mqtt.client.exception.ClientNotFoundException;
import com.galrivio.bip.components.mqtt.client.exception.EmptyMessegeException;
import com.galrivio.bip.components.mqtt.client.exception.EmptyTopicException;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * Publishes messages to the BIP server over MQTT.
 */
@Service
public class MqttClientBipService {

	private static final Logger LOG = LoggerFactory.getLogger(MqttClientBipService.class);

	/**
	 * Publishes a message on a topic and waits until the client has delivered it as the quality of
	 * service requires.
	 *
	 * @param qos quality of service: 0, 1 or 2
	 * @param topic the topic
	 * @param client a connected client
	 * @param payload the message
	 * @param retain whether the broker keeps the message for later subscribers
	 * @throws EmptyMessegeException when the message is null or empty
	 * @throws ClientNotFoundException when there is no client
	 * @throws EmptyTopicException when the topic is null or blank
	 * @throws MqttException when the client cannot publish, e.g. when it is not connected
	 */
	public void publishTopic(int qos, String topic, MqttClient client, byte[] payload, boolean retain)
			throws EmptyMessegeException, ClientNotFoundException, EmptyTopicException, MqttException {
		// Checks run in the order topic, payload, client, so when several inputs are bad the topic
		// error wins. A topic of only spaces counts as empty.
		if (topic == null || topic.trim().isEmpty()) {
			throw new EmptyTopicException("The MQTT topic is empty");
		}
		// An empty array is refused as well as a null one, so a zero-length message is never
		// published.
		if (payload == null || payload.length == 0) {
			throw new EmptyMessegeException("The MQTT message for topic " + topic + " is empty");
		}
		if (client == null) {
			throw new ClientNotFoundException("No MQTT client to publish on topic " + topic);
		}
		// qos is not range-checked here, so the rule of 0 to 2 is left to the MQTT library.
		MqttMessage message = new MqttMessage(payload);
		message.setQos(qos);
		message.setRetained(retain);
		// Blocks until delivery completes at the chosen QoS, or until the client's time to wait
		// runs out; BIPMqttClientConfiguration sets that time from the connection timeout.
		client.publish(topic, message);
		LOG.debug("Published {} bytes on MQTT topic {}", payload.length, topic);
	}
}

/*
 * Checks one heartbeat tick end to end. Two systems are put into the database and the
 * configuration cache, and an MQTT subscriber listens on the heartbeat topic. The scheduler's tick
 * is then called directly, and the first message published after it that names both systems is
 * examined with JsonPath. The subscription is made before the tick so its message can't go unseen,
 * and the client is disconnected and closed in a finally block.
 */
package com.galrivio.ilcore;

import static org.assertj.core.api.Assertions.assertThat;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.jupiter.api.Test;

import com.galrivio.ilcore.service.HeartBeatStatusScheduler;
import com.galrivio.ilcore.service.config.ISystemConfigurationCache;
import com.jayway.jsonpath.JsonPath;

/**
 * Job I1: the heartbeat tick publishes the product status on MQTT/NEWHEARTBEAT (Mosquitto on 1883).
 */
class HeartbeatJobTest {

	@Test
	void tickPublishesTheFacilityWithItsSystemsAndTheirStatusFromAap() throws Exception {
		// systems "1" and "2" are those the AAP stand-in reports a status for; "2" is ERROR, 570 of 600 read
		RunningProgram.jdbc().update("insert into system_config (id, facility_id, name, label, system_type, date_added,"
				+ " last_modified) values (1, 1, 'i10-sys-1', 'i10 1', 'SORTER', now(), now()),"
				+ " (2, 1, 'i10-sys-2', 'i10 2', 'SORTER', now(), now()) on conflict do nothing");
		// The rows use fixed ids 1 and 2, so the id sequence is moved past them; otherwise a later
		// insert that takes its id from the sequence could hit an existing row.
		RunningProgram.syncIds("system_config");
		// Forces a full reload so the systems just inserted are in the cache before the tick reads
		// it.
		RunningProgram.bean(ISystemConfigurationCache.class).refreshCache(true);
		// Names are read back rather than taken from the insert, because on conflict do nothing
		// keeps any rows 1 and 2 that already existed, with their own names.
		List<String> names = RunningProgram.jdbc().queryForList("select name from system_config where id in (1, 2) order by id",
				String.class);
		BlockingQueue<String> messages = new LinkedBlockingQueue<>();
		MqttClient subscriber = new MqttClient("tcp://127.0.0.1:1883", MqttClient.generateClientId(), new MemoryPersistence());
		subscriber.connect();
		// QoS 1, and subscribed before the tick, so the heartbeat the tick publishes lands in the
		// queue.
		subscriber.subscribe("MQTT/NEWHEARTBEAT", 1,
				(topic, message) -> messages.add(new String(message.getPayload(), StandardCharsets.UTF_8)));
		try {
			// Taken before the tick, so messages stamped earlier were published before it and are
			// skipped by the loop.
			long start = System.currentTimeMillis();
			RunningProgram.bean(HeartBeatStatusScheduler.class).reportCurrentTime();

			String heartbeat = null;
			// Waits up to 15 seconds for each message and stops at the first match, or when a wait
			// ends empty; heartbeat then stays null and the next assertion fails.
			for (String m; heartbeat == null && (m = messages.poll(15, TimeUnit.SECONDS)) != null;) {
				// The deep scan collects the names of every dataNode at any depth, so the check
				// holds wherever the systems sit in the tree.
				List<String> systems = JsonPath.read(m, "$..dataNode[*].name");
				if (JsonPath.<Long>read(m, "$.heartBeatTime") >= start && systems.containsAll(names)) {
					heartbeat = m;
				}
			}
			assertThat(heartbeat).isNotNull();
			assertThat(JsonPath.<String>read(heartbeat, "$.dataNode.type")).isEqualTo("Facility");
			assertThat(JsonPath.<List<String>>read(heartbeat, "$.dataNode.data[0].statistics[*].name"))
					.contains("Analytics and Processing", "Non-compliant system(controlBox)");
			// names.get(1) is the system with id 2, the one reported in ERROR; the filter keeps
			// only its Operational data, of which exactly one entry is expected.
			List<Map<String, Object>> system2 = JsonPath.read(heartbeat,
					"$..dataNode[?(@.name == '" + names.get(1) + "')].data[?(@.dataType == 'Operational')]");
			assertThat(system2).singleElement().satisfies(data -> {
				assertThat(data.get("status")).isEqualTo("ERROR");
				// 570 of 600 reads is 0.95, which the statistics text shows as 95.0%.
				assertThat(data.get("statistics").toString()).contains("95.0%");
			});
		} finally {
			subscriber.disconnect();
			subscriber.close();
		}
	}
}

/*
 * Starts the Panda data migrations in the background on one dedicated worker thread. The 4.6.1
 * step deletes the last two years of OBJECT-TIMESERIES with no log or completion check. The 4.6.2
 * step is handed off to MigrationService_4_6_2, and both are queued on the same executor, so they
 * run one after the other.
 */
package com.galrivio.ilcore.service.panda.migration;

import com.influxdb.client.DeleteApi;
import com.influxdb.client.InfluxDBClient;
import com.influxdb.client.domain.DeletePredicateRequest;
import com.galrivio.bip.components.influx.client.InfluxDBClientService;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PandaMigrationService {


	private static final Logger LOG = LoggerFactory.getLogger(PandaMigrationService.class);

	@Autowired
	private InfluxDBClientService bipInfluxDBClientService;

	@Autowired
	private MigrationService_4_6_2 migrationService_4_6_2;
	/**
	 * A single thread means queued tasks run strictly in submission order and never overlap.
	 */
	private final ExecutorService migrationThread = Executors.newSingleThreadExecutor();


    public void init() {
    	// submit returns a Future that is discarded, so an exception thrown by a task is held in
    	// it and never logged; init returns without waiting for either task.
    	migrationThread.submit(() -> {
    		migrateTo_4_6_1(); // 4.6.1 migration
    	});

		// Queued second, so it starts only after the 4.6.1 delete has finished or thrown.
		migrationThread.submit(() -> {
			migrationService_4_6_2.doMigration(); // 4.6.2 migration
		});

	}

    private void migrateTo_4_6_1() {
		InfluxDBClient influxClient = null;
		try {
			influxClient = bipInfluxDBClientService.getInfluxClient();
		} catch (Exception e) {
			LOG.error("Cannot start the 4.6.1 migration process for Panda");
		}

		if (influxClient == null)
			return;
		ZonedDateTime end = ZonedDateTime.now(ZoneId.of("UTC"));
        ZonedDateTime start = end.minusYears(2);
        // This delete runs on every call of init, since nothing records that it already happened.
        deleteMigratedData(influxClient, start.toInstant(), end.toInstant());
    }
    
    protected void deleteMigratedData(InfluxDBClient influxDBClient, Instant start, Instant end) {
        DeleteApi deleteApi = influxDBClient.getDeleteApi();
        String predicate = "_measurement=\"OBJECT-TIMESERIES\"";
        DeletePredicateRequest deletePredicate = new DeletePredicateRequest();

		deletePredicate.setPredicate(predicate);

		deletePredicate.setStart(Instant.parse(start.toString()).atOffset(ZoneOffset.UTC));
		deletePredicate.setStop(Instant.parse(end.toString()).atOffset(ZoneOffset.UTC));

		deleteApi.delete(deletePredicate, "panda", "SICK");
    }
}

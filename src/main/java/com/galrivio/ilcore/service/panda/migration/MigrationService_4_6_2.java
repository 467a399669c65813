/*
 * Runs a one-off Influx data migration in two steps: first it deletes the last five years of three
 * heartbeat and state measurements, then it replays PANDA-DATA through a repository-built
 * migration query in one-hour windows, walking back from now. Before touching a measurement, each
 * step asks isMigrationRequired. That check needs the measurement to exist, no result from the
 * repository's done query over the migration log measurement, and no heartbeat data field found by
 * hasAlreadyUpdatedHBData. Progress is written as status points to that log measurement through
 * logMigrationStatus. Most methods fetch their own client from the shared client service rather
 * than receiving one.
 */
package com.galrivio.ilcore.service.panda.migration;

import com.influxdb.client.DeleteApi;
import com.influxdb.client.InfluxDBClient;
import com.influxdb.client.domain.DeletePredicateRequest;
import com.influxdb.client.domain.WritePrecision;
import com.influxdb.client.write.Point;
import com.influxdb.query.FluxTable;
import com.galrivio.bip.components.influx.client.InfluxDBClientService;
import com.galrivio.ilcore.service.panda.IPandaInfluxReadService;
import com.galrivio.ilcore.service.panda.PandaInfluxReadRepo;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class MigrationService_4_6_2 {


	private static final Logger LOG = LoggerFactory.getLogger(MigrationService_4_6_2.class);

	@Autowired
	private PandaInfluxReadRepo pandaRepo;

	@Autowired
	private InfluxDBClientService bipInfluxDBClientService;

	@Autowired
	private IPandaInfluxReadService pandaReadService;

	/**
	 * Name of the measurement that status points are written to; the same name is handed to the
	 * done query, so what is logged here is what later done checks look at.
	 */
	private static final String MIGRATION_LOGS_4_6_2 = "migration_logs_4_6_2";


	/**
	 * The client fetched here only shows that the client service can supply one, since each step
	 * fetches its own. Exceptions from either step are not caught here, so a failing delete ends
	 * the run before the PANDA-DATA migration.
	 */
	public void doMigration() {
		InfluxDBClient influxClient = null;
		try {
			influxClient = bipInfluxDBClientService.getInfluxClient();
		} catch (Exception e) {
			LOG.error("Cannot start the 4.6.2 migration process for Panda");
		}
		// A failure to get a client is logged and ends the run without error; a null client ends
		// it the same way.
		if (influxClient == null)
			return;

		// Deletes run first, and the heartbeat delete comes before the two state deletes, so every
		// later isMigrationRequired call checks heartbeat data as it is after that delete.
		deleteOldHBDataFor4_6_2();// Delete old HEARTBEAT and STATE data
		migrateVerifyDataIn4_6_2();
	}

    /**
     * Deletes the last five years of HEARTBEAT-TIMESERIES, STATE-MEASUREMENT and STATE-TIMESERIES data.
     */
	private void deleteOldHBDataFor4_6_2() {

		// The window from five years ago to now in UTC is computed once, so all three deletes
		// share the same bounds.
		ZonedDateTime end = ZonedDateTime.now(ZoneId.of("UTC"));
		ZonedDateTime start = end.minusYears(5);
		deleteDataFromMeasurement(start.toInstant(), end.toInstant(),"HEARTBEAT-TIMESERIES");
		deleteDataFromMeasurement(start.toInstant(), end.toInstant(),"STATE-MEASUREMENT");
		deleteDataFromMeasurement(start.toInstant(), end.toInstant(),"STATE-TIMESERIES");
	}

    /**
     * Starts the migration of PANDA-DATA, if there is any data.
     */
	private void migrateVerifyDataIn4_6_2() {

		InfluxDBClient influxClient = bipInfluxDBClientService.getInfluxClient();
		// A null start date from the read service means PANDA-DATA has nothing to replay.
		Instant dataStartFrom = pandaReadService.getStartDateOfData(influxClient, "PANDA-DATA");
		if (dataStartFrom==null)
			return;// no data found
		doMigrationForVerifyIn_4_6_2(influxClient,dataStartFrom);

	}

    /**
     * Runs the migration query over PANDA-DATA one hour at a time, going backwards
     * from now until dataStartFrom is reached. Skipped if no migration is required.
     *
     * @param dataStartFrom time of the first record in PANDA-DATA
     */
    private void doMigrationForVerifyIn_4_6_2(InfluxDBClient influxClient, Instant dataStartFrom) {
        // Each window spans one unit of migrationTimeUnit; durationOfMigration also serves as the
        // millisecond gap between consecutive windows below.
        ChronoUnit migrationTimeUnit = ChronoUnit.HOURS;
        long durationOfMigration = 1;

        Instant end = Instant.now();
        Instant start = end.minus(durationOfMigration,migrationTimeUnit);
        boolean isMigrationRequired = isMigrationRequired(influxClient, MIGRATION_LOGS_4_6_2, "PANDA-DATA");
        if (!isMigrationRequired)
            return; //no migration required

        LOG.info("Starting doMigrationForVerifyIn_4_6_2");
        // Start, lower bound and upper bound are logged as three separate points before any window
        // runs; the upper bound is the first window's end.
        logMigrationStatus(MIGRATION_LOGS_4_6_2, "PANDA-DATA", "Migration", "Started");
        logMigrationStatus(MIGRATION_LOGS_4_6_2, "PANDA-DATA", "Migration_From", dataStartFrom.toString());
        logMigrationStatus(MIGRATION_LOGS_4_6_2, "PANDA-DATA", "Migration_Upto",end.toString());
        // Walks back one window per pass until a window's end is at or before dataStartFrom; the
        // last window can start before dataStartFrom, so the oldest data still falls inside a
        // window. If dataStartFrom is not before now, no window runs, but Started and DONE are
        // still logged.
        while (end.isAfter(dataStartFrom)) {
            String migrationQuery =
                    pandaRepo.migrateDataQueryIn_4_6_2(start.getEpochSecond(), end.getEpochSecond());
            // The returned tables are not used.
            influxClient.getQueryApi().query(migrationQuery);
            // Example: the first window is 09:00:00 to 10:00:00; the next end becomes 08:59:59.999
            // and start 07:59:59.999, sent as 07:59:59 to 08:59:59, so consecutive windows never
            // share an endpoint.
            end = start.minus(durationOfMigration, ChronoUnit.MILLIS);
            start = end.minus(durationOfMigration, migrationTimeUnit);
        }

        // DONE is written only when every window query returned without throwing.
        logMigrationStatus(MIGRATION_LOGS_4_6_2, "PANDA-DATA", "Migration", "DONE");
        LOG.info("Done doMigrationForVerifyIn_4_6_2");
    }
    /**
     * Returns true only when the measurement exists and neither the done check nor the
     * heartbeat-data check holds; a missing measurement returns false without running the other
     * two queries.
     */
    private boolean isMigrationRequired(InfluxDBClient influxClient, String logMeasurementName, String measurementForMigration) {

		boolean isMeasurementExist = isMeasurementAlreadyExists(influxClient,measurementForMigration);// no measurement, no need of migration

		if (isMeasurementExist) {
			boolean isUptoDate = hasAlreadyUpdatedHBData();// if user updated hb data, no need for migration
			// Both queries run whenever the measurement exists, even when the first already rules
			// migration out.
			boolean isMigrationDone = checkIfMigrationDone(influxClient, logMeasurementName, measurementForMigration);

			if (isMigrationDone || isUptoDate)
				return false;// no need to migrate
		}
		return isMeasurementExist;
	}

	private boolean checkIfMigrationDone(InfluxDBClient influxClient, String logMeasurementName, String measurementName) {
		String query = pandaRepo.migrationDoneQuery(logMeasurementName, measurementName);
		List<FluxTable> resultTable = influxClient.getQueryApi().query(query);
		// Any non-empty table list counts as done, without looking at the records inside.
		if (!CollectionUtils.isEmpty(resultTable)) {
			return true;
		}
		return false;
	}

	private boolean isMeasurementAlreadyExists(InfluxDBClient influxClient, String measurmentForMigration) {
		String query = pandaRepo.measurementExistQuery(measurmentForMigration);
		List<FluxTable> resultTable = influxClient.getQueryApi().query(query);
		// Existence likewise means only that the query returned at least one table.
		if (!CollectionUtils.isEmpty(resultTable)) {
			return true;
		}
		return false;
	}

	/**
	 * Deletes the data of the given measurement between start and end, if migration is required.
	 */
	private void deleteDataFromMeasurement(Instant start, Instant end, String measurementName) {
        InfluxDBClient influxDBClient = bipInfluxDBClientService.getInfluxClient();
		// Each measurement is checked on its own, so some of the three can be deleted while others
		// are skipped.
		boolean isMigrationRequired = isMigrationRequired(influxDBClient, MIGRATION_LOGS_4_6_2, measurementName);
		if (!isMigrationRequired)
			return; //no migration required


        LOG.info("Deleting Old {} data",measurementName);
        DeleteApi deleteApi = influxDBClient.getDeleteApi();
        DeletePredicateRequest deletePredicate = new DeletePredicateRequest();

        // The measurement name is wrapped in double quotes inside the predicate, so only points of
        // that measurement are deleted.
        deletePredicate.setPredicate("_measurement=\"" + measurementName +"\"");
        // Parsing the instant's string form yields the same instant; atOffset at UTC gives the
        // OffsetDateTime the request takes.
        deletePredicate.setStart(Instant.parse(start.toString()).atOffset(ZoneOffset.UTC));
        deletePredicate.setStop(Instant.parse(end.toString()).atOffset(ZoneOffset.UTC));

		// Started is logged before the delete call and DONE after it, so if the delete throws,
		// only Started remains in the log measurement.
		logMigrationStatus(MIGRATION_LOGS_4_6_2, measurementName, "Delete", "Started");
		deleteApi.delete(deletePredicate, "panda", "SICK");

		logMigrationStatus(MIGRATION_LOGS_4_6_2, measurementName, "Delete", "DONE");
		LOG.info("Deletion Done of Old {} data",measurementName);
	}

	private void logMigrationStatus(String measurementNameForLog, String affectMeasurementName, String migrationState, String status) {
		// Each status is its own point: the migrationFor tag names the affected measurement, the
		// field key names the step (such as Delete or Migration_From) and the field value holds
		// the status, timestamped now at nanosecond precision.
		Point logPoint = Point.measurement(measurementNameForLog)
                .addTag("migrationFor", affectMeasurementName)
                .addField(migrationState, status)
                .time(Instant.now(), WritePrecision.NS);

		// Written to the same bucket that the deletes and the heartbeat check use.
		bipInfluxDBClientService.publishInfluxData(List.of(logPoint),"panda");
	}


	/**
	 * Checks whether HEARTBEAT-TIMESERIES has records with a "data" field since 2025-07-01.
	 */
	public boolean hasAlreadyUpdatedHBData() {
		InfluxDBClient influxDBClient = bipInfluxDBClientService.getInfluxClient();
    	String flux =
                """
                    from(bucket: "panda")
                      |> range(start: 2025-07-01T00:00:00Z)
                      |> filter(fn: (r) => r["_measurement"] == "HEARTBEAT-TIMESERIES")
                      |> filter(fn: (r) => r["_field"] == "data")
                      |> limit(n:1)
                """;
        List<FluxTable> tables = influxDBClient.getQueryApi().query(flux);
    	// True once any returned table holds at least one record; limit(n:1) keeps at most one
    	// record per table, since only presence matters.
    	return tables.stream().anyMatch(t -> !t.getRecords().isEmpty());
	}
}

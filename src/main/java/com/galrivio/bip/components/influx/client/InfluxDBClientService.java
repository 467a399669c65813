/*
 * Holds one lazily created InfluxDB client for the configured url, token and organization, and
 * uses it to ensure buckets, write points and delete old measurement data. The client is created
 * on first use and released in close when the bean is destroyed. Bucket creation and deletion log
 * their failures and return, while writing lets exceptions reach the caller.
 */
package com.galrivio.bip.components.influx.client;

import com.influxdb.client.BucketsApi;
import com.influxdb.client.InfluxDBClient;
import com.influxdb.client.InfluxDBClientFactory;
import com.influxdb.client.domain.Bucket;
import com.influxdb.client.domain.Organization;
import com.influxdb.client.write.Point;

import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.util.List;

import javax.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * Gives the client of the InfluxDB 2 server (settings in lda-properties/influxdb.properties) and
 * the bucket, write and delete operations the services use. All of them work in the configured
 * organization.
 */
@Service
public class InfluxDBClientService {

	private static final Logger LOG = LoggerFactory.getLogger(InfluxDBClientService.class);

	@Value("${influx.url:http://127.0.0.1:8086}")
	private String url;

	@Value("${influx.token:}")
	private String token;

	@Value("${influx.org:SICK}")
	private String org;

	/**
	 * This is shared by every method. It is null before first use and again after close, which
	 * lets a later call build a new client.
	 */
	private InfluxDBClient influxClient;

	/**
	 * @return the client, created on first use (creating it does not contact the server)
	 */
	public synchronized InfluxDBClient getInfluxClient() {
		// The synchronized method means concurrent first calls create only one client.
		if (influxClient == null) {
			influxClient = InfluxDBClientFactory.create(url, token.toCharArray(), org);
		}
		return influxClient;
	}

	/**
	 * Creates the bucket (with no retention limit) in the organization unless it exists. Failures,
	 * e.g. an unreachable server, are logged and not thrown.
	 *
	 * @param bucketName name of the bucket
	 */
	public void createBucketIfNotExists(String bucketName) {
		try {
			BucketsApi bucketsApi = getInfluxClient().getBucketsApi();
			// A bucket found with this name ends the call, so calling this repeatedly is harmless.
			if (bucketsApi.findBucketByName(bucketName) != null) {
				return;
			}
			// Picks the first organization whose name equals the configured one exactly.
			Organization organization = getInfluxClient().getOrganizationsApi().findOrganizations().stream()
					.filter(o -> org.equals(o.getName())).findFirst().orElse(null);
			if (organization == null) {
				LOG.error("Cannot create Influx bucket {}: organization {} not found", bucketName, org);
				return;
			}
			Bucket bucket = bucketsApi.createBucket(bucketName, organization.getId());
			LOG.info("Created Influx bucket {} ({})", bucket.getName(), bucket.getId());
		} catch (RuntimeException e) {
			LOG.error("Cannot check or create Influx bucket {}: {}", bucketName, e.getMessage());
		}
	}

	/**
	 * Writes points into a bucket and waits until the server took them.
	 *
	 * @param points the points
	 * @param bucketName name of the bucket
	 */
	public void publishInfluxData(List<Point> points, String bucketName) {
		// There is no try here, so write failures propagate to the caller, unlike the bucket and
		// delete methods.
		getInfluxClient().getWriteApiBlocking().writePoints(bucketName, org, points);
	}

	/**
	 * Deletes the data of a measurement that is older than the given number of days. Failures are
	 * logged and not thrown.
	 *
	 * @param bucketName name of the bucket
	 * @param measurement name of the measurement
	 * @param retentionDays days to keep; must be positive, otherwise nothing is deleted
	 */
	public void deleteOldInfluxData(String bucketName, String measurement, int retentionDays) {
		// This guard keeps the stop time from reaching now or the future, which would delete
		// current data.
		if (retentionDays <= 0) {
			LOG.warn("Retention of {} days for Influx measurement {} is not positive, nothing deleted", retentionDays,
					measurement);
			return;
		}
		// Starting at the epoch covers all stored history before the cutoff.
		OffsetDateTime start = Instant.EPOCH.atOffset(ZoneOffset.UTC);
		// For example, retentionDays 30 sets stop to now minus 30 × 86400 seconds in UTC;
		// everything of the measurement before that instant is removed.
		OffsetDateTime stop = Instant.now().minus(retentionDays, ChronoUnit.DAYS).atOffset(ZoneOffset.UTC);
		try {
			// The predicate restricts the deletion to the one measurement; other measurements in
			// the bucket are untouched.
			getInfluxClient().getDeleteApi().delete(start, stop, "_measurement=\"" + measurement + "\"", bucketName, org);
			LOG.info("Deleted Influx data of measurement {} in bucket {} older than {}", measurement, bucketName, stop);
		} catch (RuntimeException e) {
			LOG.error("Cannot delete old Influx data of measurement {} in bucket {}: {}", measurement, bucketName,
					e.getMessage());
		}
	}

	/**
	 * Closes the client when the application stops.
	 */
	@PreDestroy
	public synchronized void close() {
		// Resetting to null after closing means a call to getInfluxClient after close builds a
		// fresh client instead of using the closed one.
		if (influxClient != null) {
			influxClient.close();
			influxClient = null;
		}
	}
}

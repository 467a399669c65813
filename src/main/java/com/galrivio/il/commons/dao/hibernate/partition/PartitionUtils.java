/*
 * Creates and drops hourly range partitions of PostgreSQL tables through plain JDBC on the
 * injected DataSource. resetTask is the entry point: it cancels any earlier schedule, runs
 * maintain at once, and then runs it at every unit boundary on the shared task scheduler. maintain
 * opens one connection per table, checks the name and the catalog, creates partitions from the
 * current unit onward, and drops those that ended before the kept window. Partition starts are
 * read back from names only, so createPartition and startOf must use the same ParitionUnit suffix
 * format.
 */
package com.galrivio.il.commons.dao.hibernate.partition;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.regex.Pattern;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.scheduling.TaskScheduler;
import org.springframework.stereotype.Component;

/**
 * Keeps the partitions of PostgreSQL tables that are partitioned by range on a time column: one
 * partition per time unit, named table_pYYYYMMDDHH after its start in UTC. A run creates the
 * partitions of the current unit and of the units ahead, and drops the partitions that ended more
 * than the kept number of units ago. resetTask runs it at once and then at the start of every unit.
 */
@Component
public class PartitionUtils {

	private static final Logger LOG = LoggerFactory.getLogger(PartitionUtils.class);

	/** Number of units ahead of the current one that always have a partition. */
	static final int UNITS_AHEAD = 24;

	/**
	 * Lowercase letters, digits and underscores, not starting with a digit. Only names that match
	 * are put into SQL text, inside double quotes.
	 */
	private static final Pattern TABLE_NAME = Pattern.compile("[a-z_][a-z0-9_]*");

	/**
	 * Returns a row only when the name is a partitioned parent in the current schema. A table with
	 * the same name in another schema does not count.
	 */
	private static final String PARTITIONED_TABLE_QUERY = "SELECT 1 FROM pg_partitioned_table pt "
			+ "JOIN pg_class c ON c.oid = pt.partrelid JOIN pg_namespace n ON n.oid = c.relnamespace "
			+ "WHERE c.relname = ? AND n.nspname = current_schema()";

	/**
	 * Lists the child tables attached to the named parent in the current schema, whatever their
	 * names.
	 */
	private static final String PARTITIONS_QUERY = "SELECT c.relname FROM pg_inherits i "
			+ "JOIN pg_class c ON c.oid = i.inhrelid JOIN pg_class p ON p.oid = i.inhparent "
			+ "JOIN pg_namespace n ON n.oid = p.relnamespace WHERE p.relname = ? AND n.nspname = current_schema()";

	/**
	 * The time unit of a partition.
	 */
	public enum ParitionUnit {
		/** One partition per hour. */
		HOUR(ChronoUnit.HOURS, "yyyyMMddHH");

		private final ChronoUnit chronoUnit;
		private final DateTimeFormatter suffix;

		ParitionUnit(ChronoUnit chronoUnit, String suffixPattern) {
			this.chronoUnit = chronoUnit;
			// The zone lets the formatter print an Instant, which carries no date fields of its
			// own, so the suffix is the UTC start of the partition.
			this.suffix = DateTimeFormatter.ofPattern(suffixPattern).withZone(ZoneOffset.UTC);
		}
	}

	@Autowired
	private DataSource dataSource;

	@Autowired
	@Qualifier("taskScheduler")
	private TaskScheduler taskScheduler;

	/**
	 * The schedule from the last resetTask, null before the first call. It is only read or written
	 * inside the synchronized method.
	 */
	private ScheduledFuture<?> task;

	/**
	 * Replaces the scheduled partition upkeep: runs it now and then at the start of every unit.
	 *
	 * @param unit the time unit of a partition
	 * @param count how many past units of partitions are kept, e.g. 720 hours for 30 days
	 * @param tables the partitioned tables
	 */
	public synchronized void resetTask(ParitionUnit unit, int count, String[] tables) {
		if (task != null) {
			// Passing false lets a run already in progress finish instead of interrupting it.
			task.cancel(false);
		}
		// A copy, so later changes to the caller's array do not alter the tables of the scheduled
		// runs.
		String[] tableList = tables.clone();
		maintain(unit, count, tableList);
		Duration period = unit.chronoUnit.getDuration();
		// The first scheduled run falls on the next unit boundary: called at 10:17, it runs at
		// 11:00 and then every hour.
		Instant nextStart = Instant.now().truncatedTo(unit.chronoUnit).plus(period);
		task = taskScheduler.scheduleAtFixedRate(() -> maintain(unit, count, tableList), nextStart, period);
		LOG.info("Keeping {} {} partitions of {} from {}", count, unit, String.join(", ", tableList), nextStart);
	}

	/**
	 * Creates the missing and drops the expired partitions of every table; a table that fails is
	 * logged and the others are still kept.
	 */
	void maintain(ParitionUnit unit, int count, String[] tables) {
		// Start of the current unit, e.g. 10:00 for a run at 10:17. Every bound in this run is
		// derived from it.
		Instant current = Instant.now().truncatedTo(unit.chronoUnit);
		for (String table : tables) {
			try (Connection connection = dataSource.getConnection()) {
				// Each DDL statement commits on its own, so partitions created before a later
				// failure are kept.
				connection.setAutoCommit(true);
				// The name check runs first, so a failing name is never sent to the database.
				// Names with uppercase letters fail it too.
				if (!TABLE_NAME.matcher(table).matches() || !isPartitioned(connection, table)) {
					LOG.warn("Table {} is no partitioned table, its partitions are not kept", table);
					continue;
				}
				// Looping from 0 to UNITS_AHEAD inclusive gives 25 partitions: the current hour
				// and the 24 after it. IF NOT EXISTS turns the ones made by earlier runs into
				// no-ops.
				for (int i = 0; i <= UNITS_AHEAD; i++) {
					createPartition(connection, unit, table, current.plus(i, unit.chronoUnit));
				}
				Instant oldestKept = current.minus(count, unit.chronoUnit);
				for (String partition : getPartitions(connection, table)) {
					Instant start = startOf(unit, table, partition);
					// Drops a partition whose end lies before oldestKept. With count 2 at 10:00,
					// oldestKept is 08:00. The 06:00 partition ends at 07:00 and is dropped; the
					// 07:00 partition ends at 08:00 and is kept. A name that startOf cannot read
					// is never dropped.
					if (start != null && start.plus(1, unit.chronoUnit).isBefore(oldestKept)) {
						dropPartition(connection, partition);
					}
				}
			} catch (SQLException e) {
				// Only SQLException is caught here, including a failed getConnection, and the loop
				// moves on to the next table.
				LOG.error("Cannot keep the partitions of table {}: {}", table, e.getMessage());
			}
		}
	}

	private static boolean isPartitioned(Connection connection, String table) throws SQLException {
		try (PreparedStatement statement = connection.prepareStatement(PARTITIONED_TABLE_QUERY)) {
			statement.setString(1, table);
			try (ResultSet result = statement.executeQuery()) {
				return result.next();
			}
		}
	}

	private static List<String> getPartitions(Connection connection, String table) throws SQLException {
		List<String> partitions = new ArrayList<>();
		try (PreparedStatement statement = connection.prepareStatement(PARTITIONS_QUERY)) {
			statement.setString(1, table);
			try (ResultSet result = statement.executeQuery()) {
				while (result.next()) {
					partitions.add(result.getString(1));
				}
			}
		}
		return partitions;
	}

	private static void createPartition(Connection connection, ParitionUnit unit, String table, Instant start)
			throws SQLException {
		// For example, table events and the 10:00 UTC hour give events_p followed by the year,
		// month, day and 10.
		String partition = table + "_p" + unit.suffix.format(start);
		Instant end = start.plus(1, unit.chronoUnit);
		// Identifiers cannot be parameters: the names are checked against TABLE_NAME and the bounds
		// are formatted instants.
		String sql = "CREATE TABLE IF NOT EXISTS \"" + partition + "\" PARTITION OF \"" + table + "\" FOR VALUES FROM ('"
				+ start + "') TO ('" + end + "')";
		try (Statement statement = connection.createStatement()) {
			statement.execute(sql);
		}
	}

	private static void dropPartition(Connection connection, String partition) throws SQLException {
		// A catalog name that fails the pattern is skipped without a statement or a log line.
		if (!TABLE_NAME.matcher(partition).matches()) {
			return;
		}
		try (Statement statement = connection.createStatement()) {
			statement.execute("DROP TABLE IF EXISTS \"" + partition + "\"");
		}
		LOG.info("Dropped expired partition {}", partition);
	}

	/**
	 * The start of a partition from its name, or null for a partition not named by this class.
	 */
	private static Instant startOf(ParitionUnit unit, String table, String partition) {
		String prefix = table + "_p";
		// A child table without the prefix gets null, so it is never dropped.
		if (!partition.startsWith(prefix)) {
			return null;
		}
		String suffix = partition.substring(prefix.length());
		try {
			// The whole suffix must parse with the unit's pattern; anything else gives null.
			return LocalDateTime.parse(suffix, unit.suffix).toInstant(ZoneOffset.UTC);
		} catch (DateTimeParseException e) {
			return null;
		}
	}
}

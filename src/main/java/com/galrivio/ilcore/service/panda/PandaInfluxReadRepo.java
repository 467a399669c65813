/*
 * Builds Flux query text for InfluxDB and returns it as a string, and no method here runs a query.
 * Public methods cover several areas: alarm counts with first and last occurrence, object status
 * totals, distributions and time trends, applicator statistics, error and downtime, heartbeat,
 * active versus offline sums, and data migration and migration checks. Private builders supply
 * shared heads: fromAlarmQuery for alarm queries, fromApplicatorErrorQuery for applicator state
 * queries, getBaseQueryForObjectStat for the pivoted pandaData stream, and addFilterForStatusType
 * for eligibility filters. Caller strings placed inside Flux string literals go through
 * escapeFlux, while times and numbers are appended as bare values. The class keeps no state.
 */
package com.galrivio.ilcore.service.panda;

import com.galrivio.il.commons.model.global.panda.constant.PandaConstant;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

/**
 *
 * Influx Read Repo
 */
@Component
public class PandaInfluxReadRepo {
    
    /** Supported Time Units for trend granularity */
    public enum INFLUX_TIME_UNIT {
        /* Hours */
        HOURS("h"), 
        /* Minutes */
        MINUTES("m"), 
        /* Days */
        DAYS("d");
        /* Constructor */
        private INFLUX_TIME_UNIT(String timeUnit) {
            // The stored suffix is a Flux duration unit. getPandaStatusQuery appends it after the
            // granularity, so 1 and DAYS give "every: 1d".
            this.influxTimeUnit = timeUnit;
        }
        /* Property */
        public final String influxTimeUnit;
    }

    /**
     * Escapes a value for use inside a Flux string literal
     * @param value
     * @return escaped value, or null when value is null
     */
    private static String escapeFlux(String value) {
        // A null value stays null, and string concatenation then writes the text null between the
        // quotes of the literal.
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first so that the backslashes added for quotes and for ${ are
        // not doubled again. For example, a"b becomes a\"b and ${x} becomes \${x}, which keeps
        // Flux from reading it as string interpolation.
        return value.replace("\\", "\\\\").replace("\"", "\\\"").replace("${", "\\${");
    }

    /**
     * Query Builder for alarm count
     * @param bucketName
     * @param systemName
     * @param alarmType
     * @param startTime
     * @param endTime
     * @return
     */
    public String getAlarmCountQuery(String bucketName, String systemName, String alarmType, long startTime, long endTime) {
        
        //Number of times the errors has occurred.
        StringBuilder countQueryBuilder = new StringBuilder(" counts = ");
        // The alarm stream is reduced per series by distinct and then count, so it reports how
        // many different _value entries each series holds in the range, and two rows with the same
        // value count once.
        countQueryBuilder.append(fromAlarmQuery(bucketName, systemName, alarmType, startTime, endTime));
        countQueryBuilder.append(" |> distinct()");
        countQueryBuilder.append(" |> count(column: \"_value\")");
        // Dropping the range bound columns keeps them out of the joins below, where non-key
        // columns are carried into the result.
        countQueryBuilder.append(" |> drop(columns: [\"_start\", \"_stop\"]) ");
        
        // First occurrence of the alarm
        StringBuilder firstOccurrenceQueryBuilder = new StringBuilder(" first = ");
        firstOccurrenceQueryBuilder.append(fromAlarmQuery(bucketName, systemName, alarmType, startTime, endTime));
        // first and last take the earliest and the latest row of each series by _time. Renaming
        // _value gives the two picks different column names so both survive the join.
        firstOccurrenceQueryBuilder.append(" |> first(column: \"_time\")");
        firstOccurrenceQueryBuilder.append(" |> rename(columns: {_value: \"FirstOccurrence\"})");
        firstOccurrenceQueryBuilder.append(" |> drop(columns: [\"_start\",\"_stop\"])");
        
        // Last occurrence of the alarm 
        StringBuilder lastOccurrenceQueryBuilder = new StringBuilder(" last = ");
        lastOccurrenceQueryBuilder.append(fromAlarmQuery(bucketName, systemName, alarmType, startTime, endTime));
        lastOccurrenceQueryBuilder.append(" |> last(column: \"_time\")");
        lastOccurrenceQueryBuilder.append(" |> rename(columns: {_value: \"LastOccurrence\"})");
        lastOccurrenceQueryBuilder.append(" |> drop(columns: [\"_start\",\"_stop\"])");
        
        // Join First and Last Occurrence Tables
        String joinOnColumns = "[\"_measurement\",\"_field\", \"COMPONENT\", \"SYSTEM\", \"LEVEL\", \"state\"]";
        // Both joins use the same key columns, and Flux join is an inner join. A series therefore
        // reaches the result only if counts, first and last each have a row for it with matching
        // keys. The final group and sort merge all series into one table ordered by LastOccurrence
        // descending.
        String joinFirstAndLastOccurrenceTablesQuery = " occurrence = join(tables: {t1: first, t2: last}, on: " + joinOnColumns + ")";
        // Join Counts & Occurrence Tables
        String joinCountsAndOccurrenceTablesQuery = " join(tables: {t1: counts, t2: occurrence}, on: " + joinOnColumns + ")";
        // Sort by recent alarm
        joinCountsAndOccurrenceTablesQuery = joinCountsAndOccurrenceTablesQuery + " |> group()  |> sort(columns: [\"LastOccurrence\"], desc: true)";
        
        StringBuilder alarmCountQuery = new StringBuilder();
        
        // The three variable assignments must come before the join statements that reference them.
        // The last join has no assignment, so it is the expression whose tables the query returns.
        alarmCountQuery.append(countQueryBuilder.toString());
        
        alarmCountQuery.append(firstOccurrenceQueryBuilder.toString());

        alarmCountQuery.append(lastOccurrenceQueryBuilder.toString());

        alarmCountQuery.append(joinFirstAndLastOccurrenceTablesQuery);

        alarmCountQuery.append(joinCountsAndOccurrenceTablesQuery);

        return alarmCountQuery.toString();
    }

    /**
     * Influx "from" query
     * @param bucketName
     * @param systemName
     * @param alarmType
     * @param startTime
     * @param endTime
     * @return
     */
    private String fromAlarmQuery(String bucketName, String systemName, String alarmType, long startTime, long endTime) {
        StringBuilder queryBuilder = new StringBuilder();
        
        queryBuilder.append(" from(bucket: \"" + escapeFlux(bucketName) + "\")");
        // startTime and endTime are appended as bare numbers with no conversion, so they must
        // already be in a form Flux range accepts.
        queryBuilder.append(" |> range(start: " + startTime + ", stop: " + endTime + ")");
        queryBuilder.append(" |> filter(fn: (r) => r[\"_measurement\"] == \"STATE-TIMESERIES\")");
        queryBuilder.append(" |> filter(fn: (r) => r[\"SYSTEM\"] == \"" + escapeFlux(systemName) + "\")");
       
        // The check ignores case, so "all" or "ALL" adds no LEVEL filter. Any other value is
        // upper-cased, so "warning" filters on LEVEL == "WARNING". A null alarmType fails the
        // equality check and then throws NullPointerException at toUpperCase.
        if(!"ALL".equalsIgnoreCase(alarmType)) {
            queryBuilder.append(" |> filter(fn: (r) => r[\"LEVEL\"] == \"" + escapeFlux(alarmType.toUpperCase()) + "\")");
        }
        return queryBuilder.toString();
    }

   /**
    * Panda job total stats query
    * @param bucketName
    * @param systemName
    * @param statusType
    * @param startTime
    * @param endTime
    * @return
    */
    public String getStatusTotalQuery(String bucketName, String systemName, String statusType, long startTime, long endTime) {
        // Takes the pivoted pandaData stream and folds it into a single record of counts.
        StringBuilder queryBuilder = getBaseQueryForObjectStat(bucketName, systemName, startTime, endTime);
        
        // The base query ends in group(), so reduce sees every row in one table and emits one row.
        // CUSTOM counts rows with a CUSTOM column, and ELIGIBLE and NOT_ELIGIBLE split those on
        // CUSTOM == "OK". OBJECT also needs CUSTOM OK, while PRINTER and VERIFY need both CUSTOM
        // and OBJECT OK. For rows {CUSTOM: OK, OBJECT: OK, PRINTER: p1} and {CUSTOM: NOK}, the
        // result is CUSTOM 2, ELIGIBLE 1, NOT_ELIGIBLE 1, OBJECT 1, PRINTER 1, VERIFY 0.
        queryBuilder.append("pandaData\n" + 
                "|> reduce(\n" + 
                "      identity: {CUSTOM: 0, ELIGIBLE: 0, NOT_ELIGIBLE:0, OBJECT: 0, PRINTER: 0, VERIFY: 0},\n" + 
                "      fn: (r, accumulator) => ({\n" + 
                "          CUSTOM: if exists r.CUSTOM then accumulator.CUSTOM + 1 else accumulator.CUSTOM,\n" + 
                "          ELIGIBLE: if exists r.CUSTOM and r.CUSTOM == \"OK\" then accumulator.ELIGIBLE + 1 else accumulator.ELIGIBLE,\n" + 
                "          NOT_ELIGIBLE: if exists r.CUSTOM and r.CUSTOM != \"OK\" then accumulator.NOT_ELIGIBLE + 1 else accumulator.NOT_ELIGIBLE,\n" + 
                "          OBJECT: if exists r.OBJECT and r.CUSTOM == \"OK\" then accumulator.OBJECT + 1 else accumulator.OBJECT,\n" + 
                "          PRINTER: if exists r.PRINTER and r.CUSTOM == \"OK\" and r.OBJECT == \"OK\" then accumulator.PRINTER + 1 else accumulator.PRINTER,\n" + 
                "          VERIFY: if exists r.VERIFY and r.CUSTOM == \"OK\" and r.OBJECT == \"OK\" then accumulator.VERIFY + 1 else accumulator.VERIFY\n" + 
                "      }) )\n" );
        
        return queryBuilder.toString();
    }

    /**
     * Common query flux for panda-data measurement
     * @param bucketName
     * @param systemName
     * @param startTime
     * @param endTime
     * @return
     */
    private static StringBuilder getBaseQueryForObjectStat(String bucketName, String systemName, long startTime,
            long endTime) {
        // Returns the builder rather than a string so callers can keep appending. The text assigns
        // the stream to the Flux variable pandaData and ends with a newline. What follows either
        // continues its pipeline with |> or starts a new statement that reads pandaData.
        StringBuilder queryBuilder = new StringBuilder();
        queryBuilder.append(" pandaData = ");
        queryBuilder.append(" from(bucket: \"" + escapeFlux(bucketName) + "\")");
        queryBuilder.append(" |> range(start: " + startTime + ", stop: " + endTime +")");
        queryBuilder.append(" |> filter(fn: (r) => r[\"_measurement\"] == \"PANDA-DATA\")");
        queryBuilder.append(" |> filter(fn: (r) => r[\"SYSTEM\"] == \"" + escapeFlux(systemName) + "\")");
        // Only the four status fields pass on to the pivot, so those are the only field columns it
        // can create.
        queryBuilder.append(" |> filter(fn: (r) => r[\"_field\"] == \"CUSTOM\" or r[\"_field\"] == \"PRINTER\" or r[\"_field\"] == \"OBJECT\" or r[\"_field\"] == \"VERIFY\")");
        queryBuilder.append(" |> drop(columns: [\"_start\", \"_stop\", \"table\", \"_measurement\", \"OBJECT_STATUS_TYPE\"])");
        // Pivot turns rows that share a _time within a table into one row with a column per field.
        // This is what lets later filters and reduce read r.CUSTOM, r.OBJECT and the others side
        // by side.
        queryBuilder.append(" |> pivot(rowKey: [\"_time\"], columnKey: [\"_field\"], valueColumn: \"_value\") ");
        queryBuilder.append(" |> sort(columns: [\"_time\"]) ");
        // Every row gets a count column holding an empty string, so the later count and
        // aggregateWindow calls on column count find that column on every row.
        queryBuilder.append(" |> set(key: \"count\", value: \"\")");
        // group() with no columns merges all series into one table, so later counts, sorts and
        // reduce act across the whole system instead of per series.
        queryBuilder.append(" |> group() \n");
        return  queryBuilder;
    }

    /**
     * Panda job statistics query
     * @param bucketName
     * @param systemName
     * @param statusType
     * @param startTime
     * @param endTime
     * @return
     */
    public String getStatisticsTotalQuery(String bucketName, String systemName, String statusType, long startTime, long endTime) {
        // With statusType PRINTER, rows are first limited to CUSTOM and OBJECT OK. They are then
        // grouped by the PRINTER column, counted per distinct value, merged and sorted by count,
        // highest first.
        StringBuilder queryBuilder = getBaseQueryForObjectStat(bucketName, systemName, startTime, endTime);
      //add filter
        addFilterForStatusType(statusType, queryBuilder);

        // statusType is used here as a column name, and Flux column names are case sensitive. It
        // must therefore match the pivoted field name exactly, even though the filter step ignores
        // case.
        queryBuilder.append(" |> group(columns: [\"" + escapeFlux(statusType) +  "\"]) ");
        // count writes each group's row total into the count column, which is why the base query
        // set that column on every row.
        queryBuilder.append("|> count(column: \"count\")\n" + 
                "|> group()\n" + 
                "|> sort(columns: [\"count\"], desc: true)\n" + 
                "|> yield(name: \"Distributed Counts\")\n" + 
                "");
        return queryBuilder.toString();
    }

    /**
     * Add filter based on status Type
     * @param statusType
     * @param queryBuilder
     */
    private void addFilterForStatusType(String statusType, StringBuilder queryBuilder) {
        // Adds the same eligibility conditions the reduce in getStatusTotalQuery uses: OBJECT
        // needs CUSTOM OK, while PRINTER and VERIFY need CUSTOM and OBJECT OK. Any other value,
        // including CUSTOM or null, adds no filter, since equalsIgnoreCase returns false for null.
        if( PandaConstant.OBJECT_STATUS_TYPE.OBJECT.name().equalsIgnoreCase(statusType)) {
            queryBuilder.append("" + 
                    "|> filter(fn: (r) => r[\"CUSTOM\"] == \"OK\")\n" + 
                    "" );
        } else if ( PandaConstant.OBJECT_STATUS_TYPE.PRINTER.name().equalsIgnoreCase(statusType) ||
                        PandaConstant.OBJECT_STATUS_TYPE.VERIFY.name().equalsIgnoreCase(statusType) ) {
            queryBuilder.append("" + 
                    "|> filter(fn: (r) => r[\"CUSTOM\"] == \"OK\" and r[\"OBJECT\"] == \"OK\")\n" + 
                    "" );
        }
    }

    /**
     * Total statistics query for Applicator
     * @param bucketName
     * @param systemName
     * @param applicatorName
     * @param startTime
     * @param endTime
     * @param type
     * @return
     */
    public String getApplicatorStatisticsTotalQuery(String bucketName, String systemName, String applicatorName, long startTime, long endTime, String type) {
        StringBuffer queryBuilder = new StringBuffer();

        // VERIFY is the fallback. StringUtils.upperCase passes null through, and valueOf throws
        // NullPointerException for null and IllegalArgumentException for unknown names; both are
        // caught. So "printer" selects PRINTER, while null or "foo" selects VERIFY.
        PandaConstant.OBJECT_STATUS_TYPE objStatusEnum = PandaConstant.OBJECT_STATUS_TYPE.VERIFY;
        try {
            objStatusEnum = PandaConstant.OBJECT_STATUS_TYPE.valueOf(StringUtils.upperCase(type));
        } catch(IllegalArgumentException | NullPointerException exc) {

        }
        queryBuilder.append(" from(bucket: \"" + escapeFlux(bucketName) + "\")");
        queryBuilder.append(" |> range(start: " + startTime + ", stop: " + endTime + ")");
        queryBuilder.append(" |> filter(fn: (r) => r[\"_measurement\"] == \"PANDA-DATA\")");
        queryBuilder.append(" |> filter(fn: (r) => r[\"SYSTEM\"] == \"" + escapeFlux(systemName) + "\")");
        queryBuilder.append(" |> filter(fn: (r) => r[\"OBJECT_STATUS_TYPE\"] == \"" + objStatusEnum.name() + "\")");
        // Rows of the chosen status type are kept only when their field is not the type's own name
        // and their value equals the applicator name. Each counted row is therefore one where that
        // applicator appears as a value.
        queryBuilder.append(" |> filter(fn: (r) => r[\"_field\"] != \"" + objStatusEnum.name() + "\")");
        queryBuilder.append(" |> filter(fn: (r) => r[\"_value\"] == \"" + escapeFlux(applicatorName) + "\")");
        // Only one OBJECT_STATUS_TYPE passes the filter, so grouping on it gives one table and
        // count yields a single total row.
        queryBuilder.append(" |> group(columns: [\"OBJECT_STATUS_TYPE\"])");
        queryBuilder.append(" |> count()");
        queryBuilder.append(" |> sort(columns: [\"_value\"], desc: true)");
        return queryBuilder.toString();
    }

    /**
     * Applicator Statistics query
     * @param bucketName
     * @param systemName
     * @param applicatorName
     * @param startTime
     * @param endTime
     * @param type
     * @return
     */
    public String getApplicatorStatisticsQuery(String bucketName, String systemName, String applicatorName, long startTime, long endTime, String type) {
        StringBuffer queryBuilder = new StringBuffer();
        // Same fallback as getApplicatorStatisticsTotalQuery: an unknown or null type selects
        // VERIFY.
        PandaConstant.OBJECT_STATUS_TYPE objStatusEnum = PandaConstant.OBJECT_STATUS_TYPE.VERIFY;
        try {
            objStatusEnum = PandaConstant.OBJECT_STATUS_TYPE.valueOf(StringUtils.upperCase(type));
        } catch(IllegalArgumentException | NullPointerException exc) {

        }
        queryBuilder.append(" from(bucket: \"" + escapeFlux(bucketName) + "\")");
        queryBuilder.append(" |> range(start: " + startTime + ", stop: " + endTime + ")");
        queryBuilder.append(" |> filter(fn: (r) => r[\"_measurement\"] == \"PANDA-DATA\")");
        queryBuilder.append(" |> filter(fn: (r) => r[\"SYSTEM\"] == \"" + escapeFlux(systemName) + "\")");
        queryBuilder.append(" |> filter(fn: (r) => r[\"OBJECT_STATUS_TYPE\"] == \"" + objStatusEnum.name() + "\")");
        queryBuilder.append(" |> filter(fn: (r) => r[\"_value\"] == \"" + escapeFlux(applicatorName) + "\")");
        queryBuilder.append(" |> filter(fn: (r) => r[\"_field\"] != \"" + objStatusEnum.name() + "\")");
        // Here rows are grouped by _field, so count gives one row per field. group() then merges
        // those rows into one table so the sort orders all fields by count, highest first.
        queryBuilder.append(" |> group(columns: [\"_field\"])");
        queryBuilder.append(" |> count()");
        queryBuilder.append(" |> group()");
        queryBuilder.append(" |> sort(columns: [\"_value\"], desc: true)");
        return queryBuilder.toString();
    }

    /**
     * Applicator Status trend
     * @param bucketName
     * @param systemName
     * @param applicatorName
     * @return
     */
    public String getApplicatorStatusTrendQuery(String bucketName, String systemName, String applicatorName, long startTime, long endTime) {
        // Trends an applicator's state events. The query takes STATE-TIMESERIES rows at the
        // applicator level for one component and splits them into one table per state value.
        StringBuffer queryBuilder = new StringBuffer();
        queryBuilder.append(" from(bucket: \"" + escapeFlux(bucketName) + "\")");
        queryBuilder.append(" |> range(start: " + startTime + ", stop: " + endTime + ")");
        queryBuilder.append(" |> filter(fn: (r) => r[\"_measurement\"] == \"STATE-TIMESERIES\")");
        queryBuilder.append(" |> filter(fn: (r) => r[\"SYSTEM\"] == \"" + escapeFlux(systemName) + "\")");
        queryBuilder.append(" |> filter(fn: (r) => r[\"LEVEL\"] == \"" + PandaConstant.APPLICATOR_TAG + "\")");
        queryBuilder.append(" |> filter(fn: (r) => r[\"COMPONENT\"] == \"" + escapeFlux(applicatorName) + "\")");
        queryBuilder.append(" |> group(columns: [\"state\"])");
        // The window is fixed at one minute whatever the range. aggregateWindow fills empty
        // windows by default, so a 24-hour range gives 1440 rows per state, with 0 where nothing
        // happened.
        queryBuilder.append(" |> aggregateWindow(every: 1m, fn: count)");
        // Pivot makes one row per minute, with a column per state holding that state's count.
        queryBuilder.append(" |> pivot(columnKey: [\"state\"], rowKey: [\"_time\"], valueColumn: \"_value\")");
        return queryBuilder.toString();
    }

    /**
     * Panda status trend
     * @param bucketName
     * @param systemName
     * @param objectStatusType
     * @param applicatorName
     * @param granularity
     * @param granularityTimeunit
     * @param startTime
     * @param endTime
     * @return
     */
    public String getPandaStatusQuery(String bucketName, String systemName, String objectStatusType, String applicatorName,
            Integer granularity, String granularityTimeunit, long startTime, long endTime) {

        // granularityTimeunit is upper-cased and then matched, so "minutes" gives "m". Nothing
        // here catches the exception, so a null or unknown unit throws from this method.
        String timeUnit = INFLUX_TIME_UNIT.valueOf(
                StringUtils.upperCase(granularityTimeunit)).influxTimeUnit;

        StringBuilder trendQueryBuilder = new StringBuilder();

        // trendQueryBuilder becomes the pandaData assignment, and its trailing newline lets the
        // applicator filter below continue that pipeline.
        trendQueryBuilder = getBaseQueryForObjectStat(bucketName, systemName, startTime,
                endTime);

        // A null, empty or whitespace-only applicatorName leaves all printers in. Otherwise only
        // rows whose PRINTER column equals it remain. This narrowing reaches both sub-queries,
        // since they read pandaData.
        if (!StringUtils.isBlank(applicatorName)) {
            trendQueryBuilder.append("|> filter(fn: (r) => r[\"PRINTER\"] == \"" + escapeFlux(applicatorName) + "\")");
        }

        // The window width is the granularity in its unit, such as "every: 15m". With createEmpty
        // false, windows without rows produce no output row instead of a zero.
        String aggregationQuery = "|> aggregateWindow(column: \"count\", every: " + granularity + timeUnit
                + ", fn:count, createEmpty: false)";

        // Take objectStatusType OBJECT and a 1-hour window with three OK rows and one NOK row.
        // statusValueDist yields counts 3 and 1 keyed by OBJECT value, and statusDist yields 4
        // with OBJECT set to "OBJECT". A null granularity is written as the text null in the
        // window duration.
        StringBuilder statusDistOverTimeQuery = statusValuesTrendOverTimeSubQuery(objectStatusType, aggregationQuery);

        StringBuilder statusAggOverTimeQueryBldr = statusTrendOverTimeSubQuery(objectStatusType, aggregationQuery);
        // union stacks the total tables and the per-value tables into one result under the yield
        // name Trend.
        StringBuilder unionQueryBldr = new StringBuilder("union(tables: [statusDist, statusValueDist])");
        
        unionQueryBldr.append("|> yield(name: \"Trend\")");
        // This appending order puts both variable definitions after pandaData and before the union
        // that names them.
        trendQueryBuilder.append(statusAggOverTimeQueryBldr).append(statusDistOverTimeQuery).append(unionQueryBldr);

        return trendQueryBuilder.toString();
    }

    /**
     * Frame Status trend query
     * @param objectStatusType
     * @param aggregationQuery
     * @return
     */
    private StringBuilder statusValuesTrendOverTimeSubQuery(String objectStatusType, String aggregationQuery) {
        // Grouping on the column named by objectStatusType makes aggregateWindow count rows per
        // distinct status value per window. The name is used as written, so its case must match
        // the pivoted column.
        StringBuilder statusValueTrendQueryBldr = new StringBuilder("statusValueDist = pandaData ");
        addFilterForStatusType(objectStatusType, statusValueTrendQueryBldr);
        statusValueTrendQueryBldr.append(" |> group(columns: [\"" + escapeFlux(objectStatusType) + "\"])");
        statusValueTrendQueryBldr.append(aggregationQuery);
        return statusValueTrendQueryBldr;
    }

    /**
     * Frame status query
     * @param objectStatusType
     * @param aggregationQuery
     * @return
     */
    private StringBuilder statusTrendOverTimeSubQuery(String objectStatusType, String aggregationQuery) {
        // There is no grouping here, so the filtered pandaData stream, still one table after the
        // base group(), is counted as a whole per window.
        StringBuilder statusTrendQueryBldr = new StringBuilder("statusDist = pandaData ");
        addFilterForStatusType(objectStatusType, statusTrendQueryBldr);
        statusTrendQueryBldr.append(aggregationQuery);
        // Writing the status type name into its own column labels these totals. After the union
        // they sit beside the per-value rows, for example OBJECT = "OBJECT" next to OBJECT = "OK".
        statusTrendQueryBldr.append("  |> set(key: \"" + escapeFlux(objectStatusType) + "\", value: \"" + escapeFlux(objectStatusType) + "\")");
        return statusTrendQueryBldr;
    }

    /**
     * Applicator status trend query
     * @param pandaBucketName
     * @param systemName
     * @param applicatorName
     * @param granularity
     * @param granularityTimeunit
     * @param startTime
     * @param endTime
     * @return String
     */
    public String getApplicatorStatisticsTrendQuery(String pandaBucketName, String systemName, String applicatorName, Integer granularity,
            String granularityTimeunit, long startTime, long endTime) {

        // Fixes the status type to VERIFY, so the trend counts VERIFY values for rows where CUSTOM
        // and OBJECT are OK, optionally narrowed to one applicator on the PRINTER column.
        return getPandaStatusQuery(pandaBucketName, systemName, PandaConstant.OBJECT_STATUS_TYPE.VERIFY.name(), applicatorName,
                granularity, granularityTimeunit, startTime, endTime);
    }

    /**
     * Error query or DownTime query
     * @param pandaBucketName
     * @param systemName
     * @param applicatorName
     * @param state
     * @param startTime
     * @param endTime
     * @return String
     */
    public String getApplicatorErrorDowntimeStatisticsQuery(String pandaBucketName, String systemName, String applicatorName, Short state, long startTime, long endTime) {
        // Downtime
        StringBuilder downTimeQueryBuilder = new StringBuilder();
        // An empty filter string appends nothing, so a null state keeps every state. With state 3,
        // rows whose state tag is "3" or "-1" are kept. The same filter applies to both tables
        // below.
        String stateFilter = "";
        if(state != null) {
            stateFilter = " |> filter(fn: (r) => r[\"state\"] == \"" + state + "\" or r[\"state\"] == \"-1\")";
        }
        // downtimeTable sums _value per series over STATE-MEASUREMENT rows of type alarm and
        // renames the sum to downtime.
        downTimeQueryBuilder.append(" downtimeTable = ").
        append(" from(bucket: \"" + escapeFlux(pandaBucketName) + "\")").
        append(" |> range(start: " + startTime + ", stop: " + endTime + ")").
        append(" |> filter(fn: (r) => r[\"_measurement\"] == \"STATE-MEASUREMENT\")").
        append(" |> filter(fn: (r) => r[\"SYSTEM\"] == \"" + escapeFlux(systemName) + "\")").
        append(" |> filter(fn: (r) => r[\"LEVEL\"] == \"" + PandaConstant.APPLICATOR_TAG + "\")").
        append(" |> filter(fn: (r) => r[\"COMPONENT\"] == \"" + escapeFlux(applicatorName) + "\")").
        append(" |> filter(fn: (r) => r[\"type\"] == \"alarm\")").
                append(stateFilter).
                    append(" |> sum(column: \"_value\")").
                    append(" |> rename(columns: {_value: \"downtime\"})").
                    append(" |>drop(columns: [\"_start\", \"_stop\", \"_measurement\"])");

        // countTable reads STATE-TIMESERIES through fromApplicatorErrorQuery and counts distinct
        // _value entries per series as count, so repeated equal values count once.
        StringBuilder errorCountQueryBuilder = new StringBuilder();
        errorCountQueryBuilder.append(" countTable = ")
        .append(fromApplicatorErrorQuery( pandaBucketName,
                "STATE-TIMESERIES",
                systemName,
                applicatorName,
                startTime,
                endTime)).
        append(stateFilter).
        append(" |> distinct()").
        append(" |> count()").
        append(" |> rename(columns: {_value: \"count\"})").
        append(" |>drop(columns: [\"_start\", \"_stop\", \"_measurement\"])");

        StringBuilder finalJoinTablesBuilder = new StringBuilder();

        // Flux join is an inner join on _field, COMPONENT, LEVEL, SYSTEM and state, so a state
        // appears only when both measurements have a row for it. Both variables are defined before
        // the join reads them, and the merged result is sorted by count, highest first.
        finalJoinTablesBuilder
            .append(downTimeQueryBuilder.toString())
            .append(errorCountQueryBuilder.toString())
            .append(" join(tables:{t1: downtimeTable, t2: countTable}, on : [\"_field\", \"COMPONENT\", \"LEVEL\", \"SYSTEM\", \"state\"]) ")
            .append(" |> group()")
            .append(" |> sort(columns: [\"count\"], desc: true)");

        return finalJoinTablesBuilder.toString();
    }

    /**
     * Influx "from" query for applicator error and downtime
     * @param pandaBucketName
     * @param measurementName
     * @param systemName
     * @param applicatorName
     * @param startTime
     * @param endTime
     * @return
     */
    private String fromApplicatorErrorQuery(String pandaBucketName, String measurementName, String systemName, String applicatorName, long startTime, long endTime) {
        // Common head for applicator state queries. The measurement name is a parameter, so the
        // same text serves STATE-TIMESERIES and STATE-MEASUREMENT.
        StringBuilder queryBuilder = new StringBuilder();
        queryBuilder.append(" from(bucket: \"" + escapeFlux(pandaBucketName) + "\")");
        queryBuilder.append(" |> range(start: " + startTime + ", stop: " + endTime + ")");
        queryBuilder.append(" |> filter(fn: (r) => r[\"_measurement\"] == \"" + escapeFlux(measurementName) + "\")");
        queryBuilder.append(" |> filter(fn: (r) => r[\"SYSTEM\"] == \"" + escapeFlux(systemName) + "\")");
        queryBuilder.append(" |> filter(fn: (r) => r[\"LEVEL\"] == \"" + PandaConstant.APPLICATOR_TAG + "\")");
        queryBuilder.append(" |> filter(fn: (r) => r[\"COMPONENT\"] == \"" + escapeFlux(applicatorName) + "\")");
        return queryBuilder.toString();
    }

    /**
     * Last hearbeat of system
     * @param pandaBucketName
     * @param systemName
     * @param startTime
     * @param endTime
     * @return String
     */
    public String getPandaSystemLastHeartBeatQuery(String pandaBucketName, String systemName, long startTime, long endTime) {
        StringBuffer queryBuilder = new StringBuffer();
        queryBuilder.append(" from(bucket: \"" + escapeFlux(pandaBucketName) + "\")");
        queryBuilder.append(" |> range(start: " + startTime + ", stop: " + endTime + ")");
        queryBuilder.append(" |> filter(fn: (r) => r[\"_measurement\"] == \"HEARTBEAT-TIMESERIES\")");
        queryBuilder.append(" |> filter(fn: (r) => r[\"SYSTEM\"] == \"" + escapeFlux(systemName) + "\")");
        queryBuilder.append(" |> filter(fn: (r) => r[\"_field\"] == \"data\")");
        // last() returns the latest row of each table, so several series under this field yield
        // one row each.
        queryBuilder.append("|> last()");
        return queryBuilder.toString();
    }

    /**
     * Query pand applicator active vs offline
     * @param pandaBucketName
     * @param systemName 
     * @param applicatorName
     * @param startTime
     * @param endTime
     * @return
     */
    public String getPandaApplicatorActiveVsOfflineQuery(String pandaBucketName, String systemName, String applicatorName, long startTime, long endTime) {

        StringBuffer queryBuilder = new StringBuffer(fromApplicatorErrorQuery(pandaBucketName, "STATE-MEASUREMENT", 
        systemName, applicatorName, startTime, endTime));
        // Keeps STATE-MEASUREMENT rows of type state and sums _value for each series, giving one
        // total per table.
        queryBuilder.append(" |> filter(fn: (r) => r[\"type\"] == \"state\")");
        queryBuilder.append(" |> sum(column: \"_value\")");
        return queryBuilder.toString();
    }

    /**
     * Query to extract First record of data for a measurement
     * @param measurementName
     * @return
     */
    public String getPandaDataStartPointQuery(String measurementName) {
        StringBuffer queryBuilder = new StringBuffer();

        // Reads the fixed bucket panda rather than a caller-supplied one, and only the last five
        // years relative to now. keep leaves only _time, and sort then first give the earliest
        // CUSTOM timestamp per table.
        queryBuilder.append("from(bucket: \"panda\")" + 
                "  |> range(start: -5y)" + 
                "  |> filter(fn: (r) => r._measurement == \"" + 
                escapeFlux(measurementName) + "\")" + 
                "  |> filter(fn: (r) => r._field == \"CUSTOM\")" + 
                "  |> keep(columns: [\"_time\"])" + 
                "  |> sort(columns: [\"_time\"])" + 
                "  |> first(column: \"_time\")");

        return queryBuilder.toString();
    }

    /**
     * Query which copies OBJECT-TIMESERIES data into the PANDA-DATA measurement
     * @param start
     * @param end
     * @return
     */
    public String migrateDataQueryTo_4_6_1(long start, long end) {
        StringBuffer queryBuilder = new StringBuffer();

        // Copies OBJECT-TIMESERIES rows in the range into PANDA-DATA in the same bucket with to(),
        // and this query deletes nothing. Values become strings, and for CUSTOM or OBJECT rows a
        // value of 1 maps to "NO_PRNTR_INFO" while 0 stays "0".
        queryBuilder.append("from(bucket: \"panda\")" + 
                "  |> range(start: " + start + ", stop: " + end +")" + 
                "  |> filter(fn: (r) => r._measurement == \"OBJECT-TIMESERIES\")" + 
                "  |> map(fn: (r) => {" + 
                "    val = string(v: r._value)" + 
                "    return {" + 
                "      r with" + 
                "      _value: if ((r.OBJECT_STATUS_TYPE == \"CUSTOM\" or r.OBJECT_STATUS_TYPE == \"OBJECT\") and val == \"1\") " + 
                "             then \"NO_PRNTR_INFO\" " + 
                "              else string(v: r._value)," + 
                "      _measurement: \"PANDA-DATA\"" + 
                "    }" + 
                "  })" + 
                "  |> to(bucket: \"panda\", org: \"SICK\")");

        return queryBuilder.toString();
    }

    /**
     * Query to migrate VERIFY data so the field name becomes the value
     * @param start
     * @param end
     * @return
     */
    public String migrateDataQueryIn_4_6_2(long start, long end) {
        // For VERIFY rows whose field is not VERIFY, moves the field name into _value, sets _field
        // to VERIFY, and writes the rows back to PANDA-DATA. A field X1 with value 1 becomes
        // _field VERIFY, _value "X1". This query only writes and deletes nothing.
        StringBuffer queryBuilder = new StringBuffer("from(bucket: \"panda\")");
        queryBuilder.append("|> range(start: " + start + ", stop: " + end + ")");
        queryBuilder.append("|> filter(fn: (r) => r[\"_measurement\"] == \"PANDA-DATA\")\n" + 
                "|> filter(fn: (r) => r[\"OBJECT_STATUS_TYPE\"] == \"VERIFY\")\n" + 
                "|> filter(fn: (r) => r[\"_field\"] != \"VERIFY\")\n" + 
                "|> map(fn: (r) => ({ r with _value: r._field , _field: \"VERIFY\" }))\n" + 
                "|> to(bucket: \"panda\", org: \"SICK\")\n" + 
                "");
        return queryBuilder.toString();
    }

    /**
     * Query to check measurement exist or not
     * @param measurmentName
     * @return String
     */
    public String measurementExistQuery(String measurmentName) {
        // schema.measurements lists the measurement names of the panda bucket. After distinct and
        // the equality filter, the result has a row only when the named measurement exists.
        StringBuffer queryBuilder = new StringBuffer("import \"influxdata/influxdb/schema\"\n" + 
                "\n" + 
                "schema.measurements(bucket: \"panda\")\n" + 
                "    |> keep(columns: [\"_value\"])\n" + 
                "    |> distinct(column: \"_value\")\n");
        queryBuilder.append("|> filter(fn: (r) => r[\"_value\"] == \"" + escapeFlux(measurmentName) + "\")");
        return queryBuilder.toString();
    }

    /**
     * Verify Query to check the migration is done or not
     * @param logMeasurementName
     * @param measurementName
     * @return
     */
    public String migrationDoneQuery(String logMeasurementName, String measurementName) {
        // range(start: 0) scans from the Unix epoch, so any DONE row in the log measurement tagged
        // with this measurement name is returned, whatever its time.
        StringBuffer queryBuilder = new StringBuffer("from(bucket: \"panda\")\n" + 
                "    |> range(start: 0)\n");
        queryBuilder.append("|> filter(fn: (r) => r[\"_measurement\"] == \"" + escapeFlux(logMeasurementName) + "\")");
        queryBuilder.append("|> filter(fn: (r) => r[\"migrationFor\"] == \"" + escapeFlux(measurementName) + "\")");
        queryBuilder.append("|> filter(fn: (r) => r[\"_value\"] == \"DONE\")");
        return queryBuilder.toString();
    }

}

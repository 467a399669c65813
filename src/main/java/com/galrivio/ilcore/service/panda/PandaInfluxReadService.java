/*
 * Reads statistics for a named system from the "panda" InfluxDB bucket and turns the returned Flux
 * tables into dashboard DTOs. Each public method asks PandaInfluxReadRepo for a Flux query string,
 * runs it through the client from InfluxDBClientService, and walks every table and record to build
 * its result. Rates and percentages are rounded through the shared thread-local formatter, and
 * second counts are turned into labels by formatSecondsDuration. getSystemStatus asks a REST
 * endpoint first and falls back to the last heartbeat stored in Influx, whose JSON is read with
 * the static mapper that init configures at startup. Most methods return an empty result, without
 * querying, when the system name is empty or startTime is not before endTime.
 */
package com.galrivio.ilcore.service.panda;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;
import com.influxdb.client.InfluxDBClient;
import com.influxdb.query.FluxRecord;
import com.influxdb.query.FluxTable;
import com.galrivio.ap.global.exception.BaseException;
import com.galrivio.ap.globalformat.core.APDateTimeConvertor;
import com.galrivio.as.models.common.v1.DateDTO;
import com.galrivio.bip.components.influx.client.InfluxDBClientService;
import com.galrivio.il.commons.dao.entity.config.ISystemConfig;
import com.galrivio.il.commons.model.global.PandaAggregatedStatisticsDTO;
import com.galrivio.il.commons.model.global.panda.PandaActivityStatus;
import com.galrivio.il.commons.model.global.panda.PandaApplicatorAggregatedStatisticsDTO;
import com.galrivio.il.commons.model.global.panda.PandaApplicatorDowntimeDTO;
import com.galrivio.il.commons.model.global.panda.PandaApplicatorErrorDowntimeStat;
import com.galrivio.il.commons.model.global.panda.PandaApplicatorStatisticsDTO;
import com.galrivio.il.commons.model.global.panda.PandaStatReadCountDTO;
import com.galrivio.il.commons.model.global.panda.PandaStatisticsDTO;
import com.galrivio.il.commons.model.global.panda.PandaStatisticsStatusDTO;
import com.galrivio.il.commons.model.global.panda.PandaSystemAggregatedStatisticsDTO;
import com.galrivio.il.commons.model.global.panda.PandaSystemAlarmDTO;
import com.galrivio.il.commons.model.global.panda.PandaSystemStatisticsDTO;
import com.galrivio.il.commons.model.global.panda.PandaSystemStatus;
import com.galrivio.il.commons.model.global.panda.PandaSystemStatusDTO;
import com.galrivio.il.commons.model.global.panda.constant.PandaConstant;
import com.galrivio.il.commons.service.IPropertiesService;
import com.galrivio.ilcore.config.IServicesProperties;
import com.galrivio.ilcore.service.config.ISystemConfigurationCache;
import com.galrivio.ilcore.util.DateParseUtil;

import java.io.IOException;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.time.Duration;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.ObjectUtils;
import org.springframework.util.StringUtils;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestOperations;

/**
 * Implementation of {@link IPandaInfluxReadService}
 *
 */
@Service
public class PandaInfluxReadService implements IPandaInfluxReadService {

    private static final Logger LOG = LoggerFactory.getLogger(PandaInfluxReadService.class);

    public static final Object WRITE_LOCK = new Object();
    /**
     * Used by every rate and percent calculation, one per thread as NumberFormat is not thread
     * safe: values are formatted to two decimals and parsed back into a float to round them.
     * Locale.US keeps the decimal point a dot and grouping is switched off, so 1234.567 becomes
     * "1234.57", which Float.valueOf can parse.
     */
    public static final ThreadLocal<NumberFormat> formatter = ThreadLocal.withInitial(() -> {
        NumberFormat format = NumberFormat.getInstance(Locale.US);
        format.setMaximumFractionDigits(2);
        format.setMinimumFractionDigits(2);
        // HALF_UP rounds an exact tie away from zero, so 0.125 formats as "0.13" where the default
        // HALF_EVEN would give "0.12".
        format.setRoundingMode(RoundingMode.HALF_UP);
        format.setGroupingUsed(false);
        return format;
    });
    /**
     * Static and shared by all instances, but configured by the instance method init. In this
     * class it only reads heartbeat JSON in getSystemLastHeartbeat.
     */
    private static final ObjectMapper mapper = new ObjectMapper();

    @Autowired
    private PandaInfluxReadRepo pandaInfluxReadRepo;

    @Autowired
    private InfluxDBClientService bipInfluxDBClientService;

    @Autowired
    private DateParseUtil dateParser;

    @Autowired
    private IServicesProperties configProperties;

    @Autowired
    private ISystemConfigurationCache systemConfigCache;

    @Autowired
    private IPropertiesService propertiesService;
    
    @Autowired
    private RestOperations rest;

    @PostConstruct
    public void init() {
        // Runs once after injection, so the bucket every query below names exists before any read.
        this.bipInfluxDBClientService.createBucketIfNotExists("panda");
        // JavaTimeModule lets java.time types in the mapped DTOs be bound. The two serialization
        // settings after it only affect writing JSON, which this class does not do with the
        // mapper.
        JavaTimeModule module = new JavaTimeModule();
        mapper.registerModule(module);
        mapper.configure(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS, false);
        mapper.enable(SerializationFeature.INDENT_OUTPUT);
    }

    /**
     * Two-stage read. One totals query gives a count per status type. Each type that names an
     * OBJECT_STATUS_TYPE constant then gets its own breakdown query, and each breakdown row gets a
     * read rate against that type's total. Statuses that are not enum constants still appear, with
     * an empty statistics list.
     */
    public PandaSystemStatisticsDTO getPandaSystemObjectStatistcs(String systemName, long startTime, long endTime, String type,
            String locale) {
        PandaSystemStatisticsDTO pandaDashboard = new PandaSystemStatisticsDTO(systemName, new ArrayList<>());
        if (!StringUtils.hasLength(systemName) || startTime >= endTime) {
            return pandaDashboard;
        }

        InfluxDBClient influxClient = this.bipInfluxDBClientService.getInfluxClient();

        // get the status table from influx
        String pandaSystemStatusTotalQuery = this.pandaInfluxReadRepo.getStatusTotalQuery("panda", systemName, type, startTime,
                endTime);
        List<FluxTable> statusTotalTables = influxClient.getQueryApi().query(pandaSystemStatusTotalQuery);

        Map<String, PandaStatisticsStatusDTO> statusMap = new HashMap<String, PandaStatisticsStatusDTO>();

        // Get the statuses for the system
        Set<String> influxFieldsToIgnore = Set.of("SYSTEM", "table", "result");
        for (FluxTable statusTotaltable : statusTotalTables) {
            for (FluxRecord statusTotalRecord : statusTotaltable.getRecords()) {
                Map<String, Object> countValues = statusTotalRecord.getValues();
                countValues.forEach((k, v) -> {
                    if (influxFieldsToIgnore.contains(k)) {
                        return;
                    }
                    String objectStatusType = k;
                    Long totalCount = Long.valueOf(String.valueOf(v));
                    // Get the statistics for each status for the system
                    PandaStatisticsStatusDTO pandaStatusDTO = new PandaStatisticsStatusDTO(objectStatusType, totalCount, new ArrayList<>());
                    pandaDashboard.getStatuses().add(pandaStatusDTO);
                    statusMap.put(objectStatusType, pandaStatusDTO);

                    // fetch the statistics for the individual objecttype
                    if (!EnumChecker.doesEnumExist(objectStatusType)) {
                        return;
                    }
                    String pandaSystemTotalQuery = this.pandaInfluxReadRepo.getStatisticsTotalQuery("panda", systemName, objectStatusType,
                            startTime, endTime);
                    // Get the statistics table from influx
                    List<FluxTable> statisticsTotalTables = influxClient.getQueryApi().query(pandaSystemTotalQuery);
                    // Get the statistics for each status for the system
                    for (FluxTable table : statisticsTotalTables) {
                        for (FluxRecord fluxRecord : table.getRecords()) {
                            // In breakdown rows, the value being counted sits in a column named
                            // after the status type itself, and its occurrences sit in "count".
                            String fieldName = String.valueOf(fluxRecord.getValueByKey(objectStatusType));
                            Long value = Long.valueOf(String.valueOf(fluxRecord.getValueByKey("count")));
                            PandaStatisticsDTO statisticsDTO = new PandaStatisticsDTO(fieldName, objectStatusType, value);
                            // The read rate is the share of this row in the type's total, in
                            // percent, rounded to two decimals. For example, 50 of a total of 200
                            // gives 25.0, formatted as "25.00" and parsed back as 25.0f.
                            Float readRate = Float
                                    .valueOf(formatter.get().format((((float) value) / pandaStatusDTO.getTotalObjectCount().longValue()) * 100));
                            statisticsDTO.setReatRate(readRate);
                            pandaStatusDTO.getStatistics().add(statisticsDTO);
                        }
                    }
                });
            }
        }

        return pandaDashboard;
    }

    public class EnumChecker {
        // checks if the value is a constant of OBJECT_STATUS_TYPE
        public static boolean doesEnumExist(String value) {

            // Enum valueOf matches the constant name exactly and is case-sensitive, so a column
            // name in a different case counts as unknown.
            try {
                // returning if the value is defined
                PandaConstant.OBJECT_STATUS_TYPE.valueOf(value);
                return true;
            }

            // if not defined it throws Argument exception
            catch (IllegalArgumentException e) {
                return false;
            }
        }
    }

    /**
     * Passing a null applicator name asks the repo for the system-wide trend rather than one
     * applicator's.
     */
    public PandaSystemAggregatedStatisticsDTO getPandaSystemTrend(String systemName, String trendFor, Integer granularity, String granularityTimeunit,
            long startTime, long endTime, String locale) {

        return getAggregatedStatusOverTime(systemName, trendFor, null, granularity, granularityTimeunit,
                startTime, endTime, locale);
    }

    /**
     * Method to get aggregated status overtime
     */
    private PandaSystemAggregatedStatisticsDTO getAggregatedStatusOverTime(String systemName, String trendFor, String applicatorName, Integer granularity,
            String granularityTimeunit, long startTime, long endTime, String locale) {
        PandaSystemAggregatedStatisticsDTO pandaDashboard = new PandaSystemAggregatedStatisticsDTO(systemName, new ArrayList<>());
        if (!StringUtils.hasLength(systemName) || startTime >= endTime) {
            return pandaDashboard;
        }
        // Get the read rate statistics for defined system within the start and endtime
        pandaDashboard.setStatisticsType(trendFor);
        InfluxDBClient influxClient = this.bipInfluxDBClientService.getInfluxClient();
        // get the status table from influx
        String pandaSystemStatusQuery = this.pandaInfluxReadRepo.getPandaStatusQuery("panda", systemName, trendFor, applicatorName,
                granularity, granularityTimeunit, startTime, endTime);
        List<FluxTable> statusTables = influxClient.getQueryApi().query(pandaSystemStatusQuery);

        for (FluxTable table : statusTables) {
            String statisticsName = null;
            // Sums every interval count of this table. For example, points of 3, 5 and 2 give a
            // total of 10.
            Long totalObjectCount = 0l;
            List<PandaStatReadCountDTO> readRateCounts = new ArrayList<>();
            Iterator<FluxRecord> tableItr = table.getRecords().iterator();
            while (tableItr.hasNext()) {
                FluxRecord fluxRecord = tableItr.next();
                statisticsName = String.valueOf(fluxRecord.getValueByKey(trendFor));
                Long value = Long.valueOf(String.valueOf(fluxRecord.getValueByKey("count")));
                Instant pointOfTime = fluxRecord.getTime();
                totalObjectCount += value;
                DateDTO reateRatePointOfTime = new DateDTO(pointOfTime, null);
                // Each point gets a locale-formatted label, built from the record time converted
                // to a local date-time and back to a Date.
                reateRatePointOfTime
                        .setLabel(dateParser.parseDate(APDateTimeConvertor.convertToDate(APDateTimeConvertor.convertToLocalDateTime(pointOfTime)), true, false, locale));
                // Only for minute granularity, the final point of each table is labelled again
                // with the third flag set to true, as alarm and heartbeat times are. Every other
                // point keeps the label built just above.
                if (tableItr.hasNext() == false && PandaInfluxReadRepo.INFLUX_TIME_UNIT.MINUTES.toString().equalsIgnoreCase(granularityTimeunit)) {
                    reateRatePointOfTime
                            .setLabel(dateParser.parseDate(APDateTimeConvertor.convertToDate(APDateTimeConvertor.convertToLocalDateTime(pointOfTime)), true, true, locale));
                }
                PandaStatReadCountDTO statReadCount = new PandaStatReadCountDTO();
                statReadCount.setName(statisticsName);
                statReadCount.setStatCount(value);
                statReadCount.setGranularityTimeUnit(granularityTimeunit);
                statReadCount.setPointOfTime(reateRatePointOfTime);
                readRateCounts.add(statReadCount);
            }
            PandaAggregatedStatisticsDTO statDTO = new PandaAggregatedStatisticsDTO(statisticsName, trendFor, totalObjectCount);
            statDTO.setReadCount(readRateCounts);
            pandaDashboard.getAggregatedStatistics().add(statDTO);
        }
        return pandaDashboard;
    }

    /**
     * Method to get the alaram details for a given PandaSystem
     */
    public List<PandaSystemAlarmDTO> getPandaSystemAlarm(String systemName, String alarmType, long startTime, long endTime, String locale) {
        List<PandaSystemAlarmDTO> alarams = new ArrayList<>();
        if (!StringUtils.hasLength(systemName) || startTime >= endTime) {
            return alarams;
        }

        InfluxDBClient influxClient = this.bipInfluxDBClientService.getInfluxClient();
        // get the status table from influx
        String pandaSystemAlarmQuery = this.pandaInfluxReadRepo.getAlarmCountQuery("panda", systemName, alarmType, startTime, endTime);
        List<FluxTable> statusTables = influxClient.getQueryApi().query(pandaSystemAlarmQuery);
        for (FluxTable table : statusTables) {
            for (FluxRecord fluxRecord : table.getRecords()) {
                String alaramDesc = fluxRecord.getField();
                Instant firstOccurrenceInstant = Instant.parse(String.valueOf(fluxRecord.getValueByKey("FirstOccurrence")));
                Instant lastOccurrenceInstant = Instant.parse(String.valueOf(fluxRecord.getValueByKey("LastOccurrence")));
                String state = String.valueOf(fluxRecord.getValueByKey("state"));

                
                PandaSystemAlarmDTO alarm = new PandaSystemAlarmDTO();
                alarm.setDescription(alaramDesc);
                alarm.setCount(Integer.valueOf(String.valueOf(fluxRecord.getValue())));
                alarm.setType(String.valueOf(fluxRecord.getValueByKey("LEVEL")));
                // Applicator-level alarms show the mapped applicator label followed by the raw
                // COMPONENT tag. Any other level looks its COMPONENT tag up directly in
                // componentNameMap.
                if(PandaConstant.APPLICATOR_TAG.equalsIgnoreCase(alarm.getType())) {
                    alarm.setComponentName(PandaConstant.componentNameMap.get("applicator") +": " +fluxRecord.getValueByKey("COMPONENT"));
                }
                else {
                    alarm.setComponentName(PandaConstant.componentNameMap.get(fluxRecord.getValueByKey("COMPONENT")));
                }
                alarm.setName(String.valueOf(fluxRecord.getValueByKey(PandaConstant.SYSTEM_TAG)));
                alarm.setState(state);
                alarm.setFirstOccurrence(dateParser.parseDate(Date.from(firstOccurrenceInstant), true, true, locale));
                alarm.setLastOccurrence(dateParser.parseDate(Date.from(lastOccurrenceInstant), true, true, locale));
                
                alarams.add(alarm);
            }
        }
        return alarams;
    }

    /**
     * Only the first record of the first table of the totals query is read. It supplies the single
     * status entry and the total that every breakdown rate below is divided by. If the totals
     * query returns nothing, the breakdown query is never run and the statuses stay empty.
     */
    public PandaSystemStatisticsDTO getPandaApplicatorStatistcs(String systemName, String applicatorName, long startTime, long endTime, String type,
            String locale) {
        PandaApplicatorStatisticsDTO pandaApplicatorStatistics = new PandaApplicatorStatisticsDTO(systemName, applicatorName, new ArrayList<>());
        if (!StringUtils.hasLength(systemName) || startTime >= endTime) {
            return pandaApplicatorStatistics;
        }

        InfluxDBClient influxClient = this.bipInfluxDBClientService.getInfluxClient();

        // get the status table from influx
        String pandaApplicatorStatTotalQuery = this.pandaInfluxReadRepo.getApplicatorStatisticsTotalQuery("panda", systemName, applicatorName,
                startTime, endTime, type);
        List<FluxTable> statTotalTables = influxClient.getQueryApi().query(pandaApplicatorStatTotalQuery);

        // Only the first record of the first table holds the total for the applicator
        Iterator<FluxTable> tableIterator = statTotalTables.iterator();
        if (tableIterator.hasNext()) {
            FluxTable statTotaltable = tableIterator.next();
            Iterator<FluxRecord> recordIterator = statTotaltable.getRecords().iterator();
            if (recordIterator.hasNext()) {
                FluxRecord statusTotalRecord = recordIterator.next();
                String applicatorValue = String.valueOf(statusTotalRecord.getValueByKey("OBJECT_STATUS_TYPE"));
                Long totalCount = Long.valueOf(String.valueOf(statusTotalRecord.getValue()));
                PandaStatisticsStatusDTO pandaStatusDTO = new PandaStatisticsStatusDTO(applicatorValue, totalCount, new ArrayList<>());
                pandaApplicatorStatistics.getStatuses().add(pandaStatusDTO);

                // Query to get the statistics
                String pandaApplicatorStatQuery = this.pandaInfluxReadRepo.getApplicatorStatisticsQuery("panda", systemName, applicatorName,
                        startTime, endTime, type);
                // Get the statistics table from influx
                List<FluxTable> statisticsTotalTables = influxClient.getQueryApi().query(pandaApplicatorStatQuery);
                // Get the statistics for each status for the system
                for (FluxTable table : statisticsTotalTables) {
                    for (FluxRecord fluxRecord : table.getRecords()) {
                        String fieldName = fluxRecord.getField();
                        Long value = Long.valueOf(String.valueOf(fluxRecord.getValue()));
                        // Every breakdown row is tagged with the PRINTER type, whatever the
                        // OBJECT_STATUS_TYPE column of the totals record held.
                        PandaStatisticsDTO statisticsDTO = new PandaStatisticsDTO(fieldName, PandaConstant.OBJECT_STATUS_TYPE.PRINTER.toString(), value);
                        // The rate is the share of the applicator total, in percent. For example,
                        // 10 of 400 gives 2.5, formatted as "2.50".
                        Float readRate = Float.valueOf(formatter.get().format((((float) value) / pandaStatusDTO.getTotalObjectCount()) * 100));
                        statisticsDTO.setReatRate(readRate);
                        pandaStatusDTO.getStatistics().add(statisticsDTO);
                    }
                }
            }
        }
        return pandaApplicatorStatistics;
    }

    /**
     * Gives one entry per time point at which at least one state was counted. Each entry maps
     * "states" to the names of the columns with a positive count, and "pointOfTime" to the time
     * with its locale label.
     */
    public List<Map<String, Object>> getPandaApplicatorStatusTrend(String systemName, String applicatorName, long startTime, long endTime,
            String locale) {

        List<Map<String, Object>> applicatorStatusList = new ArrayList<>();
        if (!StringUtils.hasLength(systemName) || startTime >= endTime) {
            return applicatorStatusList;
        }
        InfluxDBClient influxClient = this.bipInfluxDBClientService.getInfluxClient();
        // get the status table from influx
        String applicatorStatusTrendQuery = this.pandaInfluxReadRepo.getApplicatorStatusTrendQuery("panda", systemName, applicatorName,
                startTime, endTime);
        List<FluxTable> applicatorStatusTable = influxClient.getQueryApi().query(applicatorStatusTrendQuery);

        // Get the statuses for the system
        Set<String> influxFields = Set.of("_time", "_start", "_stop", "table", "result");
        for (FluxTable table : applicatorStatusTable) {
            for (FluxRecord statusRecord : table.getRecords()) {
                Map<String, Object> applicatorStatusObj = new HashMap<>();
                
                Instant pointOfTimeInstant = statusRecord.getTime();
                Map<String, Object> statusValues = statusRecord.getValues();
                // For example, a record holding RUNNING=2 and ERROR=0 yields states [RUNNING]. A
                // record whose states are all zero yields an empty list and is skipped below.
                List<String> statesHappened = statusValues.entrySet().stream()
                        .filter(e -> {
                            if (!influxFields.contains(e.getKey())) {
                                Integer stateCount = Integer.valueOf(String.valueOf(e.getValue()));
                                if (stateCount != null && stateCount > 0) {
                                    return true;
                                }
                            }
                            return false;
                        })
                        .map(Map.Entry::getKey).collect(Collectors.toList());

                if (statesHappened.isEmpty()) {
                    continue;
                }
                applicatorStatusObj.put("states", statesHappened);
                String pointLabel = dateParser.parseDate(Date.from(pointOfTimeInstant), true, false, locale);
                applicatorStatusObj.put("pointOfTime", new DateDTO(pointOfTimeInstant, pointLabel));
                applicatorStatusList.add(applicatorStatusObj);
            }
        }

        return applicatorStatusList;
    }

    public PandaApplicatorAggregatedStatisticsDTO getApplicatorStatisticsTrend(String systemName, String applicatorName, Integer granularity,
            String granularityTimeunit, long startTime, long endTime, String locale) {
        // The applicator trend is the generic over-time aggregation with trendFor fixed to VERIFY
        // and filtered to the applicator. The result is then re-wrapped with the applicator name.
        PandaSystemAggregatedStatisticsDTO pandaDashboard = getAggregatedStatusOverTime(systemName, PandaConstant.OBJECT_STATUS_TYPE.VERIFY.name(),
                applicatorName, granularity, granularityTimeunit, startTime, endTime, locale);
        return PandaApplicatorAggregatedStatisticsDTO.fromParent(pandaDashboard, applicatorName);
        
    }

    /**
     * Two passes. The first builds one entry per error and sums counts and downtime seconds. The
     * second needs those sums to work out each error's share of the count and of the downtime. An
     * empty name or an inverted time range returns the result with only the formatted total set,
     * which is the empty string for zero seconds.
     */
    public PandaApplicatorDowntimeDTO getPandaApplicatorErrorDowntimeStatistics(String systemName,
            String applicatorName, Short state, long startTime, long endTime, String locale) {
        PandaApplicatorDowntimeDTO errorDownTimeDTO = new PandaApplicatorDowntimeDTO();
        if (!StringUtils.hasLength(systemName) || startTime >= endTime) {
            errorDownTimeDTO.setTotalErrorDurationFormatted(formatSecondsDuration(0));
            return errorDownTimeDTO;
        }
        InfluxDBClient influxClient = this.bipInfluxDBClientService.getInfluxClient();
        List<PandaApplicatorErrorDowntimeStat> errorDowntimeList = new ArrayList<>();
        String applicatorErrorDowntimeQuery = this.pandaInfluxReadRepo.getApplicatorErrorDowntimeStatisticsQuery("panda", systemName,
                applicatorName, state, startTime, endTime);
        List<FluxTable> errorDowntimeTables = influxClient.getQueryApi().query(applicatorErrorDowntimeQuery);
        // Both totals start at 0 and are summed with int arithmetic, boxed into Integer.
        Integer totalDownTime = (totalDownTime = 0);
        Integer totalErrorCount = (totalErrorCount = 0);
        for (FluxTable table : errorDowntimeTables) {
            for (FluxRecord errorDownTimeRecord : table.getRecords()) {
                String errorName = errorDownTimeRecord.getField();
                int errorCount = Integer.parseInt(String.valueOf(errorDownTimeRecord.getValueByKey("count")));
                int downTime = Integer.parseInt(String.valueOf(errorDownTimeRecord.getValueByKey("downtime")));
                String stateStr = String.valueOf(errorDownTimeRecord.getValueByKey("state"));
                totalErrorCount += errorCount;
                totalDownTime += downTime;

                PandaApplicatorErrorDowntimeStat errorDownTimeStat = new PandaApplicatorErrorDowntimeStat();
                errorDownTimeStat.setError(errorName);
                errorDownTimeStat.setState(stateStr);
                errorDownTimeStat.setDowntimeInSec(downTime);
                // The raw seconds are stored as text in the label for now. The second pass reads
                // them back once the totals are known.
                errorDownTimeStat.setDowntimeLabel(String.valueOf(downTime));
                errorDownTimeStat.setCount(errorCount);
                errorDowntimeList.add(errorDownTimeStat);
            }
        }
        for (PandaApplicatorErrorDowntimeStat errorDownTimeStat : errorDowntimeList) {
            // With no errors counted the error percentage is never set. Likewise, with zero total
            // downtime the label keeps the raw seconds text.
            if (totalErrorCount > 0) {
                float errorPercent = Float.parseFloat(formatter.get().format((((float) errorDownTimeStat.getCount()) / totalErrorCount) * 100));
                errorDownTimeStat.setErrorPercent(errorPercent);
            }
            if (totalDownTime > 0) {
                // This read must come before setDowntimeLabel below, which replaces the raw
                // seconds with the formatted duration. For example, downtimes of 90 and 30 give a
                // total of 120, so the first entry gets 75.00 percent and the label "1m 30s".
                Integer downTime = Integer.valueOf(errorDownTimeStat.getDowntimeLabel());
                float errorDowntimePercent = Float.parseFloat(formatter.get().format((((float) downTime) / totalDownTime) * 100));
                errorDownTimeStat.setDowntimeLabel(formatSecondsDuration(downTime));
                errorDownTimeStat.setDowntimePercent(errorDowntimePercent);
            }
        }
        errorDownTimeDTO.setTotalErrorCount(totalErrorCount);
        errorDownTimeDTO.setTotalErrorDuration(totalDownTime);
        errorDownTimeDTO.setTotalErrorDurationFormatted(formatSecondsDuration(totalDownTime));
        errorDownTimeDTO.setApplicatorDowntimeStats(errorDowntimeList);
        return errorDownTimeDTO;
    }

    /**
     * Method used to format the error duration to x d y h m s if applicable
     */
    private String formatSecondsDuration(Integer downTimeInSeconds) {
        int secondsInDay = 24 * 60 * 60;
        int secondsInHour = 60 * 60;
        int secondsInMinute = 60;

        int days = downTimeInSeconds / secondsInDay;
        int secondsRemaining = downTimeInSeconds % secondsInDay;

        int hours = secondsRemaining / secondsInHour;
        secondsRemaining = secondsRemaining % secondsInHour;

        int minutes = secondsRemaining / secondsInMinute;
        secondsRemaining = secondsRemaining % secondsInMinute;
        final StringBuilder durationFormatBuilder = new StringBuilder();
        if (days > 0)
            durationFormatBuilder.append(days).append("d ");
        if (hours > 0)
            durationFormatBuilder.append(hours).append("h ");
        if (minutes > 0)
            durationFormatBuilder.append(minutes).append("m ");
        if (secondsRemaining > 0)
            durationFormatBuilder.append(secondsRemaining).append("s");
        return durationFormatBuilder.toString();
    }

    /**
     * Returns null for an empty name or when neither source yields a status. Otherwise, if the
     * status carries a timestamp, the DTO flags whether that timestamp lies within the configured
     * margin of this machine's clock. A status without a timestamp is flagged as in sync.
     */
    public PandaSystemStatusDTO getSystemStatus(String systemName, String locale) throws BaseException {
       
        PandaSystemStatus pandaSystemStatus = null;
        PandaSystemStatusDTO systemStatusDTO = null;
        if (!StringUtils.hasLength(systemName)) {
            return null;
        }
        try {
            pandaSystemStatus = rest.getForObject(configProperties.getDacqUrl()+"/fa/api/v1/facility/01/panda/status?systemName="+systemName, PandaSystemStatus.class);
        }catch(RestClientException e) {
            // A failed REST call is only logged. The null status then sends the method to the
            // heartbeat fallback below.
            LOG.error("Error while getting Panda System status {} {}", systemName, e.getMessage());
        }

        // If no status we will fetch the last heartbeat
        if (pandaSystemStatus == null) {
            // The heartbeat read can return an empty PandaSystemStatus instead of null.
            // ObjectUtils.isEmpty treats any such non-null plain object as present, so a DTO is
            // still built from it.
            pandaSystemStatus = this.getSystemLastHeartbeat(systemName, locale);
        }
        
        if(ObjectUtils.isEmpty(pandaSystemStatus) == false) {
            systemStatusDTO = new PandaSystemStatusDTO(pandaSystemStatus);
            if(pandaSystemStatus.getTimestamp() !=null) {
                Instant statusTimeInst = Instant.parse(pandaSystemStatus.getTimestamp());
                systemStatusDTO.setTimeDTO(new DateDTO(statusTimeInst, dateParser.parseDate(Date.from(statusTimeInst), true, true, locale))) ;
                long presentTimeMargin=60L;
                // The margin defaults to 60 seconds. A non-numeric property value throws
                // NumberFormatException, which is an IllegalArgumentException, so it is caught
                // here and the default is kept.
                try {
                    String presentTimeMarginStr = propertiesService.getPropertyInFile(PandaConstant.PANDA_PROPERTIES, "heartbeat.time.outOfSync.margin");
                    presentTimeMargin = Long.parseLong(presentTimeMarginStr);
                } catch (IllegalArgumentException | IOException e) {
                    LOG.error("Error while reading heartbeat.idletime property, {}",e.getMessage());
                }
                long durationDiff=0l;
                // The difference is taken as an absolute value, so a timestamp ahead of this clock
                // counts the same as one behind it. For example, 45 seconds either way with a
                // 60-second margin is in sync, while 90 seconds is not.
                if(Instant.now().isAfter(statusTimeInst)) {
                    durationDiff =Duration.between(statusTimeInst, Instant.now()).getSeconds();
                }
                else {
                    durationDiff =Duration.between(Instant.now(), statusTimeInst).getSeconds();
                }
                //If time difference is within the present time margin then PA's time and PC's time are in sync
                Boolean isInPresent=presentTimeMargin >= durationDiff;
                systemStatusDTO.setIsHBPresentWithPA(isInPresent);
            }
            else {
                systemStatusDTO.setIsHBPresentWithPA(true);
            }
        }
       
        
        return systemStatusDTO;
        
    }

    /**
     * Method to get last heartbeat for the given PandaSystem
     */
    public PandaSystemStatus getSystemLastHeartbeat(String systemName, String locale) throws BaseException {

        ISystemConfig systemConfig = this.systemConfigCache.getSystemByName("1", systemName);

        Instant startTime = systemConfig.getDateAdded().truncatedTo(ChronoUnit.MINUTES);
        Instant endTime = Instant.now().truncatedTo(ChronoUnit.MINUTES);

        // query the last heart beat for the provided system
        String systemLastHeartBeatQuery = this.pandaInfluxReadRepo.getPandaSystemLastHeartBeatQuery("panda", systemName,
                startTime.getEpochSecond(), endTime.getEpochSecond());

        List<FluxTable> systemHeartBeatTable = null;
        PandaSystemStatus heartBeat = null;
        // get the heart beat data from influx
        try {
            InfluxDBClient influxClient = this.bipInfluxDBClientService.getInfluxClient();
            systemHeartBeatTable = influxClient.getQueryApi().query(systemLastHeartBeatQuery);
        } catch (Exception e) {
            // if there are any errors in retrieving the data from influx, return null
            LOG.error("Exception while querying Influx: {}", e.getMessage());
            return heartBeat;
        }
        // if the heartbeat table is found, an instance of PandaSystemStatus is created and
        // the JSON in the "data" field is parsed into the system status
        if (ObjectUtils.isEmpty(systemHeartBeatTable) == false) {
            heartBeat = new PandaSystemStatus();
            for (FluxTable table : systemHeartBeatTable) {
                for (FluxRecord heartBeatRecord : table.getRecords()) {
                    String heartBeatAttribute = heartBeatRecord.getField();
                    if ("data".equalsIgnoreCase(heartBeatAttribute)) {
                        String hbData = String.valueOf(heartBeatRecord.getValue());
                        // Data that cannot be read gives no status (null), as a failed query does.
                        try {
                            heartBeat = mapper.readValue(hbData, PandaSystemStatus.class);
                        } catch (JsonMappingException e) {
                            LOG.error("Cannot read the heartbeat data: {}", e.getMessage());
                            heartBeat = null;
                        } catch (JsonProcessingException e) {
                            LOG.error("Cannot read the heartbeat data: {}", e.getMessage());
                            heartBeat = null;
                        }
                    }
                }
            }
        }

        return heartBeat;
    }

    /**
     * Uses the same two-pass pattern as the error downtime method. Each state's seconds are first
     * summed and kept as text in its label, then turned into a percentage of the total and a
     * formatted label. For example, ACTIVE 3000 and OFFLINE 1000 give 75.00 and 25.00 with the
     * labels "50m " and "16m 40s". With a zero total the labels keep the raw seconds and no
     * percentage is set.
     */
    public List<PandaActivityStatus> getPandaApplicatorActiveVsOffline(String systemName, String applicatorName, long startTime, long endTime, String locale) {
        List<PandaActivityStatus> activityStatusList = new ArrayList<>();
        if (!StringUtils.hasLength(systemName) || startTime >= endTime) {
            return activityStatusList;
        }
        String applicatorActiveVsOfflineQuery = this.pandaInfluxReadRepo.getPandaApplicatorActiveVsOfflineQuery("panda", systemName,
                applicatorName, startTime, endTime);
        InfluxDBClient influxClient = this.bipInfluxDBClientService.getInfluxClient();
        List<FluxTable> activityStatusTables = influxClient.getQueryApi().query(applicatorActiveVsOfflineQuery);
        Integer totalRecordingTime = (totalRecordingTime = 0);
        for (FluxTable table : activityStatusTables) {
            for (FluxRecord activityRecord : table.getRecords()) {
                String state = activityRecord.getField();
                int activityTime = Integer.parseInt(String.valueOf(activityRecord.getValue()));
                totalRecordingTime += activityTime;

                PandaActivityStatus activityStatus = new PandaActivityStatus();
                activityStatus.setState(state);
                activityStatus.setDurationInSec(activityTime);
                activityStatus.setDurationTimeLabel(String.valueOf(activityTime));
                activityStatusList.add(activityStatus);
            }
        }
        for (PandaActivityStatus activityStatus : activityStatusList) {
            if (totalRecordingTime > 0) {
                Integer activityTime = Integer.valueOf(activityStatus.getDurationTimeLabel());
                float activityTimePercent = Float.parseFloat(formatter.get().format((((float) activityTime) / totalRecordingTime) * 100));
                activityStatus.setDurationTimeLabel(formatSecondsDuration(activityTime));
                activityStatus.setActivityTimePercent(activityTimePercent);
            }
        }
        return activityStatusList;
    }

    @Override
    public Instant getStartDateOfData(InfluxDBClient influxClient, String measurementName) {
        Instant dataStartFrom=null;
        String startPointQuery = pandaInfluxReadRepo.getPandaDataStartPointQuery(measurementName);
        List<FluxTable> dataStartTables = influxClient.getQueryApi().query(startPointQuery);
        if(ObjectUtils.isEmpty(dataStartTables) == false) {
            FluxTable dataStartTable = dataStartTables.get(0);
            if(dataStartTable != null && dataStartTable.getRecords()!=null) {
                FluxRecord record =dataStartTable.getRecords().get(0);
                if(record !=null) {
                    dataStartFrom = record.getTime();
                }
            }
        }
        return dataStartFrom;
    }
  
}

/*
 * Declares the read operations for system and applicator data: object and applicator statistics,
 * trends at a chosen granularity, alarms, status, error downtime, activity, and the earliest
 * timestamp of a measurement. Most methods take a system name, a time window as two long values
 * and a locale string, and the applicator methods add an applicator name. The interface fixes only
 * these shapes; how the window and the free-form strings are read is left to the implementation.
 */
package com.galrivio.ilcore.service.panda;

import com.influxdb.client.InfluxDBClient;
import com.galrivio.ap.global.exception.BaseException;
import com.galrivio.il.commons.model.global.panda.PandaActivityStatus;
import com.galrivio.il.commons.model.global.panda.PandaApplicatorAggregatedStatisticsDTO;
import com.galrivio.il.commons.model.global.panda.PandaApplicatorDowntimeDTO;
import com.galrivio.il.commons.model.global.panda.PandaSystemAggregatedStatisticsDTO;
import com.galrivio.il.commons.model.global.panda.PandaSystemAlarmDTO;
import com.galrivio.il.commons.model.global.panda.PandaSystemStatisticsDTO;
import com.galrivio.il.commons.model.global.panda.PandaSystemStatusDTO;

import java.time.Instant;
import java.util.List;
import java.util.Map;

public interface IPandaInfluxReadService {

	PandaSystemStatisticsDTO getPandaSystemObjectStatistcs(String systemName, long startTime, long endTime, String type, String locale);
	/**
	 * Returns the same statistics type as the system-level call above and differs from it only by
	 * the added applicatorName parameter.
	 */
	public PandaSystemStatisticsDTO getPandaApplicatorStatistcs(String systemName, String applicatorName, long startTime, long endTime, String type, String locale);
	PandaSystemAggregatedStatisticsDTO getPandaSystemTrend(String systemName, String trendFor, Integer granularity,
			String granularityTimeunit, long startTime, long endTime, String locale);
	List<PandaSystemAlarmDTO> getPandaSystemAlarm(String systemName, String alarmType, long startTime, long endTime, String locale);
	/**
	 * Returns untyped rows as String-keyed maps rather than a DTO, so callers must know which keys
	 * the implementation writes.
	 */
	List<Map<String, Object>> getPandaApplicatorStatusTrend(String systemName, String applicatorName, long startTime, long endTime, String locale);
	/**
	 * Unlike getPandaSystemTrend, this one takes no trendFor. The locale is a plain String in
	 * every method.
	 */
	PandaApplicatorAggregatedStatisticsDTO getApplicatorStatisticsTrend(String systemName, String applicatorName, Integer granularity,
	        String granularityTimeunit, long startTime, long endTime, String locale);
	/**
	 * state is a boxed Short, so a caller can pass null; what a null state means is left to the
	 * implementation.
	 */
	PandaApplicatorDowntimeDTO getPandaApplicatorErrorDowntimeStatistics(String systemName, String applicatorName, Short state, long startTime, long endTime, String locale);
	/**
	 * The only method here with no time window, and the only one declaring BaseException.
	 */
	PandaSystemStatusDTO getSystemStatus(String systemName, String locale) throws BaseException;
	List<PandaActivityStatus> getPandaApplicatorActiveVsOffline(String systemName, String applicatorName, long startTime, long endTime,
			String locale);
	/**
	 * Unlike the other methods, this one takes the client and measurement name from the caller
	 * instead of a system name.
	 */
	Instant getStartDateOfData(InfluxDBClient influxClient, String measurementName);
}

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

/**
 * Only getSystemStatus declares a checked exception. The other reads can report failure only
 * through unchecked exceptions or what they return.
 */
public interface IPandaInfluxReadService {

	/**
	 * The method names keep the spelling "Statistcs", and implementations and callers must use
	 * exactly that spelling.
	 */
	PandaSystemStatisticsDTO getPandaSystemObjectStatistcs(String systemId, long startTime, long endTime, String timeUnit, String timeZone);
	public PandaSystemStatisticsDTO getPandaApplicatorStatistcs(String systemId, String applicatorId, long startTime, long endTime, String timeUnit, String timeZone);
	PandaSystemAggregatedStatisticsDTO getPandaSystemTrend(String systemId, String timeUnit, Integer hours,
			String granularity, long startTime, long endTime, String timeZone);
	List<PandaSystemAlarmDTO> getPandaSystemAlarm(String systemId, String timeUnit, long startTime, long endTime, String timeZone);
	List<Map<String, Object>> getPandaApplicatorStatusTrend(String systemId, String applicatorId, long startTime, long endTime, String timeZone);
	/**
	 * The time zone parameter is named requestedTimeZone here but timeZone elsewhere. It is a
	 * plain String in every method.
	 */
	PandaApplicatorAggregatedStatisticsDTO getApplicatorStatisticsTrend(String systemId, String applicatorId, Integer hours,
	        String granularity, long startTime, long endTime, String requestedTimeZone);
	PandaApplicatorDowntimeDTO getPandaApplicatorErrorDowntimeStatistics(String systemId, String applicatorId, Short errorNr, long startTime, long endTime, String timeZone);
	PandaSystemStatusDTO getSystemStatus(String systemId, String applicatorId) throws BaseException;
	List<PandaActivityStatus> getPandaApplicatorActiveVsOffline(String systemId, String timeUnit, long startTime, long endTime,
			String timeZone);
	/**
	 * Unlike the other methods, this one takes the client and bucket from the caller instead of a
	 * system id.
	 */
	Instant getStartDateOfData(InfluxDBClient influxClient, String bucket);
}

package com.galrivio.ilcore.service.config;

import com.galrivio.ap.global.exception.BaseException;
import com.galrivio.as.models.enterprise.v1.StatisticDTO;
import com.galrivio.il.commons.model.global.config.SystemConfigImportDTO;

import java.util.List;

/**
 * Statistics (read rate conditions) of systems and devices.
 */
public interface IStatisticsConfigService {

	/**
	 * Validates the statistics of an imported device.
	 *
	 * @param statistics   the statistics
	 * @param systemConfig the imported system
	 * @param locale       locale of the error message
	 * @throws BaseException when a statistic is not valid
	 */
	void validateStatisticsBeforeImport(List<StatisticDTO> statistics, SystemConfigImportDTO systemConfig,
			String locale) throws BaseException;
}

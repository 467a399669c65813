/*
 * Validates the statistics of one imported device and stops at the first bad one with a
 * ParameterValidationException carrying a localized message. Statistics are checked in list order:
 * first for an identifier, then for a repeat within the same condition, then for the threshold
 * range. A null or empty list passes.
 */
package com.galrivio.ilcore.service.config;

import com.galrivio.ap.global.exception.BaseException;
import com.galrivio.ap.global.exception.ParameterValidationException;
import com.galrivio.as.models.enterprise.v1.StatisticDTO;
import com.galrivio.il.commons.model.global.config.SystemConfigImportDTO;
import com.galrivio.ilcore.service.ILocalizedMessagesService;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Checks the statistics (expected read rates) of devices.
 */
@Service
public class StatisticsConfigService implements IStatisticsConfigService {

    private static final Logger LOG = LoggerFactory.getLogger(StatisticsConfigService.class);

    /**
     * Category the localized validation texts are looked up in.
     */
    private static final String MESSAGE_CATEGORY = "bip-services";

    /** Expected read rates are percentages. */
    private static final float MIN_THRESHOLD = 0F;
    private static final float MAX_THRESHOLD = 100F;

    @Autowired
    private ILocalizedMessagesService localizedMessagesService;

    /**
     * Each statistic needs an id or a name, may appear once per condition, and its expected read
     * rate, when set, must lie between 0 and 100.
     *
     * @throws ParameterValidationException with a localized message
     */
    @Override
    public void validateStatisticsBeforeImport(List<StatisticDTO> statistics, SystemConfigImportDTO systemConfig,
            String locale) throws BaseException {
        if (statistics == null || statistics.isEmpty()) {
            return;
        }
        // Holds the key of every statistic already checked, so a repeat is found in the same pass.
        Set<String> seen = new HashSet<>();
        for (StatisticDTO statistic : statistics) {
            if (statistic == null || (StringUtils.isEmpty(statistic.getStatisticId()) && StringUtils.isEmpty(statistic.getName()))) {
                // The cast passes a single null message argument rather than a null argument
                // array.
                throw new ParameterValidationException(message("DEVICE_STATISTIC_NOT_CONFIGURED", locale, (Object) null));
            }
            // The name is preferred in messages; the id stands in only when the name is null.
            String label = statistic.getName() != null ? statistic.getName() : statistic.getStatisticId();
            // The key is the condition id plus the statistic id, or the lower-cased name when
            // there is no id. Name "Reads" on condition c1 gives "c1/reads", so "READS" on c1 is a
            // duplicate while "Reads" on c2 is not.
            String key = statistic.getConditionId() + "/"
                    + (StringUtils.isEmpty(statistic.getStatisticId()) ? label.toLowerCase() : statistic.getStatisticId());
            if (!seen.add(key)) {
                throw new ParameterValidationException(message("DEVICE_STATISTIC_DUPLICATE", locale, label));
            }
            Float threshold = statistic.getThreshold();
            // NaN is tested on its own because every comparison with NaN is false, so it would
            // slip past the range test. A null threshold is not checked; 100 passes and 100.5
            // fails.
            if (threshold != null && (threshold.isNaN() || threshold < MIN_THRESHOLD || threshold > MAX_THRESHOLD)) {
                throw new ParameterValidationException(
                        message("DEVICE_STATISTIC_THRESHOLD_INVALID", locale, label, MIN_THRESHOLD, MAX_THRESHOLD));
            }
        }
        // systemConfig may be null here; the log then names no system.
        LOG.debug("{} statistics of a device of system {} are valid", statistics.size(),
                systemConfig != null ? systemConfig.getSystemName() : null);
    }

    /**
     * Falls back to the key when the message cannot be looked up.
     */
    private String message(String key, String locale, Object... args) {
        try {
            return localizedMessagesService.getLocalizedMessage(key, MESSAGE_CATEGORY, locale, args);
        } catch (BaseException e) {
            LOG.error(e.getLocalizedMessage(), e);
            // The caller still throws, with the raw key as the exception text.
            return key;
        }
    }
}

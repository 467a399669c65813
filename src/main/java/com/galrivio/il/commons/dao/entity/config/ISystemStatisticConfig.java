package com.galrivio.il.commons.dao.entity.config;

/**
 * A statistic configured for a system.
 */
public interface ISystemStatisticConfig extends IStatisticConfig {
}

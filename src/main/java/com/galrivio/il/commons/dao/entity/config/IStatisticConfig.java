package com.galrivio.il.commons.dao.entity.config;

/**
 * A read statistic evaluated under an evaluation condition.
 */
public interface IStatisticConfig {

	/** @return the statistic id as text */
	String getStatisticId();

	/** @return the statistic name */
	String getName();
}

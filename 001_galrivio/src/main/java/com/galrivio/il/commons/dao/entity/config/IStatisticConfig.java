package com.galrivio.il.commons.dao.entity.config;

/**
 * A read statistic evaluated under an evaluation condition.
 */
public interface IStatisticConfig {

	/** @return the statistic id as text */
	String getStatisticId();

	/** @return the statistic name */
	String getName();

	/** @return the id of the evaluation condition as text */
	String getConditionId();

	/** @return the level of the evaluation condition (OLC or BLC) */
	String getConditionLevel();
}

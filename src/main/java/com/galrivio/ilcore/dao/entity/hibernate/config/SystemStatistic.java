/*
 * Persists a statistic of a system with its name, an optional threshold and the evaluation
 * condition it is judged under. The condition is joined eagerly through condition_id and is read
 * null-safely by getConditionId and getConditionLevel. Equality and hashing use the database id,
 * as in the other configuration entities.
 */
package com.galrivio.ilcore.dao.entity.hibernate.config;

import com.galrivio.il.commons.dao.entity.config.ISystemStatisticConfig;
import com.galrivio.il.commons.dao.entity.config.hibernate.BaseConfigEntity;

import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * A statistic configured for a system, evaluated under one evaluation condition.
 */
@Entity
@Table(name = "system_statistic")
public class SystemStatistic extends BaseConfigEntity implements ISystemStatisticConfig {

	private static final long serialVersionUID = 1L;

	@Column(name = "name", length = 128)
	private String name;

	@Column(name = "threshold")
	private Float threshold;

	/**
	 * Loaded together with the statistic, so the condition's id and level can be read without
	 * another query.
	 */
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "condition_id")
	private EvaluationCondition evalCondition;

	@Override
	public String getStatisticId() {
		// Null until saved, otherwise the id as decimal text.
		return getId() != null ? String.valueOf(getId()) : null;
	}

	@Override
	public String getName() {
		return name;
	}

	/**
	 * @return the threshold of the statistic
	 */
	public Float getThreshold() {
		return threshold;
	}

	/**
	 * @return the evaluation condition
	 */
	public EvaluationCondition getEvalCondition() {
		return evalCondition;
	}

	/**
	 * @return the id of the evaluation condition as text
	 */
	public String getConditionId() {
		// Null when there is no condition or when the condition has no id yet; otherwise its id as
		// text, e.g. 4 gives "4".
		return evalCondition != null && evalCondition.getId() != null ? String.valueOf(evalCondition.getId()) : null;
	}

	/**
	 * @return the level of the evaluation condition (OLC or BLC)
	 */
	public String getConditionLevel() {
		return evalCondition != null ? evalCondition.getLevel() : null;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		SystemStatistic other = (SystemStatistic) obj;
		// Unsaved statistics are equal only to themselves.
		return getId() != null && Objects.equals(getId(), other.getId());
	}

	@Override
	public int hashCode() {
		// Falls back to the identity hash while unsaved, so the hash changes once the id is set.
		return getId() != null ? getId().hashCode() : System.identityHashCode(this);
	}

	@Override
	public String toString() {
		// Includes the condition's own toString.
		return "SystemStatistic [id=" + getId() + ", name=" + name + ", threshold=" + threshold + ", evalCondition="
				+ evalCondition + "]";
	}
}

/*
 * Maps a row of evaluation_condition, a named condition with its level text, exposed through
 * getters only. The id comes from BaseConfigEntity, and no setter exists, so the values change
 * only through the database.
 */
package com.galrivio.ilcore.dao.entity.hibernate.config;

import com.galrivio.il.commons.dao.entity.config.hibernate.BaseConfigEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * A condition under which statistics are evaluated, on object level (OLC) or barcode level (BLC).
 */
@Entity
@Table(name = "evaluation_condition")
public class EvaluationCondition extends BaseConfigEntity {

	private static final long serialVersionUID = 1L;

	@Column(name = "name", length = 128)
	private String name;

	/**
	 * Text such as OLC or BLC, at most 8 characters.
	 */
	@Column(name = "level", length = 8)
	private String level;

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the level: OLC or BLC
	 */
	public String getLevel() {
		return level;
	}

	@Override
	public String toString() {
		return "EvaluationCondition [id=" + getId() + ", name=" + name + ", level=" + level + "]";
	}
}

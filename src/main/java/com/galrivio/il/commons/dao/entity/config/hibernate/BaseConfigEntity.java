/*
 * Mapped superclass that gives each configuration entity a Short primary key generated by the
 * database. Subclasses inherit the column and the accessors.
 */
package com.galrivio.il.commons.dao.entity.config.hibernate;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;

/**
 * Base of the configuration entities: a small integer id that the database generates.
 */
@MappedSuperclass
public abstract class BaseConfigEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * With IDENTITY, the database assigns the id on insert. Short limits ids to the range up to
	 * 32767.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "id")
	private Short id;

	/**
	 * @return the id, null until the entity is stored
	 */
	public Short getId() {
		return id;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(Short id) {
		this.id = id;
	}
}

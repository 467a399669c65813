/*
 * Maps an object_overlay_types row, a short id and a name, with no setters and no id generator, so
 * the id is assigned outside this class. Equality and hashing use the id only, so two instances
 * with the same id count as one in sets.
 */
package com.galrivio.ilcore.dao.entity.hibernate.config;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A kind of overlay (e.g. a bounding box) that the devices of a type draw on their images.
 */
@Entity
@Table(name = "object_overlay_types")
public class ObjectOverlayType implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@Column(name = "id")
	private Short id;

	@Column(name = "name", length = 64)
	private String name;

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		// Two instances whose ids are both null count as equal here.
		return Objects.equals(id, ((ObjectOverlayType) obj).id);
	}

	@Override
	public int hashCode() {
		return Objects.hash(id);
	}

	@Override
	public String toString() {
		return "ObjectOverlayType [id=" + id + ", name=" + name + "]";
	}
}

/*
 * Generic DAO base on the session of the current transaction. It offers insert-or-update for one
 * entity or a list, merge, a full read, and a lookup by one field. The lookup converts a text
 * value to the field's Short, Integer or Long type. Subclasses fix T and pass the entity class to
 * the read methods.
 */
package com.galrivio.il.commons.dao.hibernate;

import java.util.List;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Root;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Common Hibernate operations of the DAOs. Every method works on the session bound to the current
 * transaction, so callers run inside a transaction.
 *
 * @param <T> the entity type
 */
public abstract class BaseRepository<T> {

	private static final Logger LOG = LoggerFactory.getLogger(BaseRepository.class);

	@Autowired
	private SessionFactory sessionFactory;

	/**
	 * @return the session of the current transaction
	 */
	protected Session getCurrentSession() {
		// Each call fetches the session again, so every operation in one transaction works on the
		// same session.
		return sessionFactory.getCurrentSession();
	}

	/**
	 * Inserts or updates the entity.
	 *
	 * @param entity the entity
	 * @return the stored entity
	 */
	public T store(T entity) {
		// saveOrUpdate inserts an entity without an id and updates one that has an id. The same
		// instance is returned, now attached to the session.
		getCurrentSession().saveOrUpdate(entity);
		return entity;
	}

	/**
	 * Inserts or updates every entity of the list.
	 *
	 * @param entities the entities
	 */
	public void store(List<T> entities) {
		Session session = getCurrentSession();
		// An empty list does nothing. A null list throws NullPointerException from the loop.
		for (T entity : entities) {
			session.saveOrUpdate(entity);
		}
	}

	/**
	 * Writes the state of the entity, attaching it to the session when it is detached.
	 *
	 * @param entity the entity
	 * @return the managed entity
	 */
	@SuppressWarnings("unchecked")
	public T update(T entity) {
		// merge copies the state onto a managed instance and returns that instance. The argument
		// itself stays detached, so callers must use the return value.
		return (T) getCurrentSession().merge(entity);
	}

	/**
	 * @param clazz the entity class
	 * @return all rows of the entity
	 */
	public List<T> getAll(Class<T> clazz) {
		CriteriaBuilder cb = getCurrentSession().getCriteriaBuilder();
		CriteriaQuery<T> query = cb.createQuery(clazz);
		// There is no where clause, so every row is loaded into memory.
		query.select(query.from(clazz));
		return getCurrentSession().createQuery(query).getResultList();
	}

	/**
	 * Finds the single row whose field equals the value. A text value is converted to the field's
	 * number type first, so "7" finds the Short id 7.
	 *
	 * @param clazz the entity class
	 * @param field the entity field name
	 * @param value the value
	 * @return the row, or null when none matches
	 */
	public T getByUniqueField(Class<T> clazz, String field, Object value) {
		List<T> rows = getByField(clazz, field, value);
		// Having no ordering means "the first" of several matches is whatever order the database
		// returned.
		if (rows.size() > 1) {
			LOG.warn("{} rows of {} have {} = {}, the first is used", rows.size(), clazz.getSimpleName(), field, value);
		}
		return rows.isEmpty() ? null : rows.get(0);
	}

	/**
	 * @param clazz the entity class
	 * @param field the entity field name
	 * @param value the value, converted like in getByUniqueField
	 * @return the rows whose field equals the value
	 */
	public List<T> getByField(Class<T> clazz, String field, Object value) {
		Session session = getCurrentSession();
		CriteriaBuilder cb = session.getCriteriaBuilder();
		CriteriaQuery<T> query = cb.createQuery(clazz);
		Root<T> root = query.from(clazz);
		// Reading the attribute's Java type tells convert which number type to parse into. An
		// unknown field name fails here.
		Class<?> type = root.get(field).getJavaType();
		// Without the conversion, a String compared against a numeric field would not match. For
		// example, "7" becomes Short 7 for the id.
		query.select(root).where(cb.equal(root.get(field), convert(value, type)));
		return session.createQuery(query).getResultList();
	}

	/**
	 * Converts a text value to a number type of a field; other values are kept.
	 */
	protected static Object convert(Object value, Class<?> type) {
		// Non-string values, including numbers already of the right type, go through unchanged.
		if (!(value instanceof String)) {
			return value;
		}
		// Trimming lets " 7 " parse as 7. Text that is not a number makes valueOf throw
		// NumberFormatException, which reaches the caller.
		String text = ((String) value).trim();
		if (Short.class.equals(type) || short.class.equals(type)) {
			return Short.valueOf(text);
		} else if (Integer.class.equals(type) || int.class.equals(type)) {
			return Integer.valueOf(text);
		} else if (Long.class.equals(type) || long.class.equals(type)) {
			return Long.valueOf(text);
		}
		// For any other field type, the original untrimmed text is returned, so string fields
		// match exactly as given.
		return value;
	}
}

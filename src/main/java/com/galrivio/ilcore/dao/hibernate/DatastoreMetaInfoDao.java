/*
 * Asks the JDBC connection behind the current Hibernate session for the database product name and
 * version. A read-only transaction must be active for the current session to exist. Failures are
 * logged and turned into fallback values instead of being thrown.
 */
package com.galrivio.ilcore.dao.hibernate;

import com.galrivio.ilcore.dao.IDatastoreMetaInfoDao;

import org.hibernate.SessionFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * Reads the product name and version of the database from the JDBC connection.
 */
@Repository
@Transactional(readOnly = true)
public class DatastoreMetaInfoDao implements IDatastoreMetaInfoDao {

	private static final Logger LOG = LoggerFactory.getLogger(DatastoreMetaInfoDao.class);

	@Autowired
	private SessionFactory sessionFactory;

	@Override
	public String getDataBaseName() {
		try {
			// doReturningWork runs the lambda on the session's own JDBC connection.
			return sessionFactory.getCurrentSession()
					.doReturningWork(connection -> connection.getMetaData().getDatabaseProductName());
		} catch (RuntimeException e) {
			LOG.error("Cannot read the database product name", e);
			// A generic name is returned, so callers always get text.
			return "Database";
		}
	}

	@Override
	public String getReleaseVersion() {
		try {
			return sessionFactory.getCurrentSession()
					.doReturningWork(connection -> connection.getMetaData().getDatabaseProductVersion());
		} catch (RuntimeException e) {
			LOG.error("Cannot read the database version", e);
			// Unlike the name, a missing version gives null, so callers must check it.
			return null;
		}
	}
}

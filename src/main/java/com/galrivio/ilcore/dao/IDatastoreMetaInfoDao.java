package com.galrivio.ilcore.dao;

/**
 * Facts about the database the configuration is stored in.
 */
public interface IDatastoreMetaInfoDao {

	/** @return the product name of the database, e.g. PostgreSQL */
	String getDataBaseName();

	/** @return the version of the database server, or null when it cannot be read */
	String getReleaseVersion();
}

package com.galrivio.il.commons.service;

import java.io.IOException;

/**
 * Reads and writes single keys of properties files.
 */
public interface IPropertiesService {

	/**
	 * @param fileName the properties file
	 * @param key the key
	 * @return the value, or null when the file has no such key
	 * @throws IOException when the file cannot be read
	 * @throws IllegalArgumentException when the file name or key is empty
	 */
	String getPropertyInFile(String fileName, String key) throws IOException;

	/**
	 * Sets a key of a properties file, keeping the other lines.
	 *
	 * @param fileName the properties file
	 * @param key the key
	 * @param value the value
	 * @throws IOException when the file cannot be read or written
	 * @throws IllegalArgumentException when the file name or key is empty
	 */
	void updatePropertyInFile(String fileName, String key, String value) throws IOException;

	/**
	 * Creates the properties file with one key when it does not exist yet.
	 *
	 * @param fileName the properties file
	 * @param key the key
	 * @param value the value
	 */
	void createPropertiesFileIfNotExists(String fileName, String key, String value);
}

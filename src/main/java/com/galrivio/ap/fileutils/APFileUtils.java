/*
 * Static helpers for properties files and disk sizes. Single values are read with
 * java.util.Properties, while files to be edited go through Commons Configuration, whose load and
 * save pair keeps comments and order. Sizes and formatting work on plain byte counts.
 */
package com.galrivio.ap.fileutils;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Locale;
import java.util.Properties;
import java.util.stream.Stream;

import org.apache.commons.configuration2.PropertiesConfiguration;
import org.apache.commons.configuration2.ex.ConfigurationException;
import org.apache.commons.configuration2.io.FileHandler;

/**
 * Reads and writes properties files and gives sizes of directories and disks.
 */
public final class APFileUtils {

	private static final String[] SI_UNITS = { "kB", "MB", "GB", "TB", "PB", "EB" };

	private static final String[] BINARY_UNITS = { "KiB", "MiB", "GiB", "TiB", "PiB", "EiB" };

	private APFileUtils() {
	}

	/**
	 * Reads one property of a properties file (UTF-8).
	 *
	 * @param filePath path of the file
	 * @param key the property key
	 * @return the trimmed value, or null when the file has no such key
	 * @throws IOException when the file cannot be read
	 * @throws IllegalArgumentException when the path or key is empty
	 */
	public static String readPropertyFromFile(String filePath, String key) throws IOException {
		// Checked before any file access, so a bad argument never surfaces as an IOException.
		if (filePath == null || filePath.isEmpty() || key == null || key.isEmpty()) {
			throw new IllegalArgumentException("File path and key must not be empty");
		}
		Properties properties = new Properties();
		// Loading through a UTF-8 Reader avoids the ISO-8859-1 decoding that
		// Properties.load(InputStream) uses.
		try (Reader reader = Files.newBufferedReader(Paths.get(filePath), StandardCharsets.UTF_8)) {
			properties.load(reader);
		}
		String value = properties.getProperty(key);
		// A key with a blank value gives an empty string and a missing key gives null, so callers
		// can tell the two apart.
		return value == null ? null : value.trim();
	}

	/**
	 * Loads a properties file keeping its layout (comments, order), so it can be changed and
	 * written back with {@link #writeProperties(PropertiesConfiguration, String)}.
	 *
	 * @param filePath path of the file
	 * @return the loaded properties
	 * @throws ConfigurationException when the file cannot be read
	 */
	public static PropertiesConfiguration readProperties(String filePath) throws ConfigurationException {
		PropertiesConfiguration properties = new PropertiesConfiguration();
		FileHandler handler = new FileHandler(properties);
		handler.setFile(new File(filePath));
		// A missing or unreadable file fails here with ConfigurationException, before anything is
		// returned.
		handler.load();
		return properties;
	}

	/**
	 * Writes properties to a file, replacing its content.
	 *
	 * @param properties the properties
	 * @param filePath path of the file
	 * @throws IOException when the file cannot be written
	 */
	public static void writeProperties(PropertiesConfiguration properties, String filePath) throws IOException {
		try {
			new FileHandler(properties).save(new File(filePath));
		} catch (ConfigurationException e) {
			// Wraps the configuration failure so callers handle only IOException, keeping the
			// original as cause.
			throw new IOException("Cannot write properties file " + filePath, e);
		}
	}

	/**
	 * @param directory path of a directory (or file)
	 * @return the total size in bytes of the regular files in it and below
	 * @throws IOException when the directory does not exist or cannot be read
	 */
	public static long getSizeOfDirectory(String directory) throws IOException {
		try (Stream<Path> paths = Files.walk(Paths.get(directory))) {
			// Files.walk does not follow symbolic links by default, so linked trees are not
			// counted; given a file, only its own size is summed. The stream is closed to release
			// directory handles.
			return paths.filter(Files::isRegularFile).mapToLong(path -> path.toFile().length()).sum();
		}
	}

	/**
	 * @param path a path on the disk
	 * @return the total size in bytes of the file store (disk, partition) holding the path
	 * @throws IOException when the path does not exist or the store cannot be read
	 */
	public static long getTotalSpace(String path) throws IOException {
		// Total size of the whole store, not free or used space.
		return Files.getFileStore(Paths.get(path)).getTotalSpace();
	}

	/**
	 * Formats a byte count for display, e.g. 1536 gives "1.5 KiB" (binary) or "1.5 kB" (si).
	 *
	 * @param bytes number of bytes
	 * @param si true for units of 1000 (kB, MB), false for units of 1024 (KiB, MiB)
	 * @return the formatted size
	 */
	public static String formatBytesForDisplay(long bytes, boolean si) {
		int unit = si ? 1000 : 1024;
		// Values below one unit, negatives included, are printed as plain bytes, which also keeps
		// Math.log away from zero and negative input.
		if (bytes < unit) {
			return bytes + " B";
		}
		// The whole-number logarithm picks the unit. For example, 5000000 with si has a base-1000
		// log of about 2.23, so 2, giving 5.0 MB; binary also gives 2 and 4.8 MiB.
		int exponent = (int) (Math.log(bytes) / Math.log(unit));
		// The cap keeps the index within the unit tables.
		exponent = Math.min(exponent, SI_UNITS.length);
		String unitName = si ? SI_UNITS[exponent - 1] : BINARY_UNITS[exponent - 1];
		// Locale.US fixes the decimal point regardless of the server locale.
		return String.format(Locale.US, "%.1f %s", bytes / Math.pow(unit, exponent), unitName);
	}

	/**
	 * @param filePath a path
	 * @return the root of its absolute form, e.g. "/" or "C:\"
	 */
	public static String getRootFromFilePath(String filePath) {
		// A relative path is first made absolute against the working directory, so its root is
		// that of the working directory.
		Path root = Paths.get(filePath).toAbsolutePath().getRoot();
		return root == null ? "" : root.toString();
	}
}

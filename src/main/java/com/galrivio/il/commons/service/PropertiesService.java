/*
 * Reads one key from a properties file through java.util.Properties, and rewrites single keys line
 * by line so that the comments, order and other keys of the file stay as they were. Every call
 * works on the file itself and nothing is cached between calls. Writes and file creation escape
 * values in the same way, and isLineOfKey compares against that escaped form so an existing entry
 * is found again.
 */
package com.galrivio.il.commons.service;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * Reads keys of properties files with java.util.Properties and changes single keys in place,
 * keeping every other line of the file as it is.
 */
@Service
public class PropertiesService implements IPropertiesService {

	private static final Logger LOG = LoggerFactory.getLogger(PropertiesService.class);

	@Override
	public String getPropertyInFile(String fileName, String key) throws IOException {
		check(fileName, key);
		Properties properties = new Properties();
		// The whole file is parsed on each call, so continuation lines and escapes are resolved; a
		// missing file fails with an IOException, and a missing key gives null.
		try (Reader reader = Files.newBufferedReader(Paths.get(fileName), StandardCharsets.UTF_8)) {
			properties.load(reader);
		}
		return properties.getProperty(key);
	}

	/**
	 * The method is synchronized on this bean, so two updates in this process never interleave
	 * their read and their write.
	 */
	@Override
	public synchronized void updatePropertyInFile(String fileName, String key, String value) throws IOException {
		check(fileName, key);
		Path path = Paths.get(fileName);
		// A missing file starts with no lines and is created by the write below, but its directory
		// must already exist.
		List<String> lines = Files.exists(path) ? new ArrayList<>(Files.readAllLines(path, StandardCharsets.UTF_8))
				: new ArrayList<>();
		// For example, key "a\b" with value "x" gives the line a\\b=x.
		String line = escape(key) + "=" + escape(value == null ? "" : value);
		boolean replaced = false;
		for (int i = 0; i < lines.size(); i++) {
			if (isLineOfKey(lines.get(i), key)) {
				lines.set(i, line);
				replaced = true;
				// Only the first line that sets the key is replaced; any later line for the same
				// key stays as it is.
				break;
			}
		}
		if (!replaced) {
			lines.add(line);
		}
		// The whole file is rewritten, and each line is ended by the platform line separator.
		Files.write(path, lines, StandardCharsets.UTF_8);
		LOG.debug("Set {} in {}", key, fileName);
	}

	/**
	 * An existing file is left untouched even when it lacks the key, and a failed creation is only
	 * logged, so the caller gets no sign of failure.
	 */
	@Override
	public void createPropertiesFileIfNotExists(String fileName, String key, String value) {
		Path path = Paths.get(fileName);
		if (Files.exists(path)) {
			return;
		}
		try {
			if (path.toAbsolutePath().getParent() != null) {
				Files.createDirectories(path.toAbsolutePath().getParent());
			}
			Files.write(path, Collections.singletonList(escape(key) + "=" + escape(value == null ? "" : value)),
					StandardCharsets.UTF_8);
			LOG.info("Created properties file {}", fileName);
		} catch (IOException e) {
			LOG.error("Cannot create properties file {}: {}", fileName, e.getMessage());
		}
	}

	private static void check(String fileName, String key) {
		if (fileName == null || fileName.trim().isEmpty()) {
			throw new IllegalArgumentException("The properties file name is empty");
		}
		if (key == null || key.trim().isEmpty()) {
			throw new IllegalArgumentException("The property key is empty");
		}
	}

	/**
	 * True for a line that sets the key, e.g. "key=1", "key = 1" or "key:1"; comments never match.
	 */
	private static boolean isLineOfKey(String line, String key) {
		String trimmed = line.trim();
		if (trimmed.startsWith("#") || trimmed.startsWith("!")) {
			return false;
		}
		String escapedKey = escape(key);
		if (!trimmed.startsWith(escapedKey)) {
			return false;
		}
		String rest = trimmed.substring(escapedKey.length());
		// The key must be followed by the end of the line, a separator or whitespace, so key "key"
		// does not match "key2=1" (rest "2=1").
		return rest.isEmpty() || rest.charAt(0) == '=' || rest.charAt(0) == ':' || Character.isWhitespace(rest.charAt(0));
	}

	/**
	 * Escapes text the way java.util.Properties reads it back.
	 */
	private static String escape(String text) {
		StringBuilder result = new StringBuilder();
		for (char c : text.toCharArray()) {
			switch (c) {
			case '\\':
				result.append("\\\\");
				break;
			case '\n':
				result.append("\\n");
				break;
			case '\r':
				result.append("\\r");
				break;
			case '\t':
				result.append("\\t");
				break;
			default:
				result.append(c);
			}
		}
		return result.toString();
	}
}

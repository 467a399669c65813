/*
 * Resolves the configured installation file path for readers elsewhere; it reads nothing itself.
 * The path comes from installation.config.file, which defaults to ./installation.conf relative to
 * the working directory. getValidatedConfigFilePath checks it again on every call.
 */
package com.galrivio.ap.services.settings.service;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * Locates the installation configuration file (installation.conf), whose properties describe the
 * installed product, e.g. Product.buildDate and datastore.dir.
 */
@Service
public class AboutInfoService {

	private static final Logger LOG = LoggerFactory.getLogger(AboutInfoService.class);

	@Value("${installation.config.file:./installation.conf}")
	private String configFile;

	/**
	 * Gives the absolute, normalized path of the installation configuration file. A missing file
	 * is only logged, so a reader of the path gets the I/O error.
	 *
	 * @return the path of the installation configuration file
	 * @throws IllegalStateException when no file is configured or the path is a directory
	 */
	public Path getValidatedConfigFilePath() {
		if (configFile == null || configFile.trim().isEmpty()) {
			throw new IllegalStateException("No installation configuration file is configured");
		}
		// The value is trimmed, made absolute against the working directory and normalized. For
		// example, " ./conf/../installation.conf " becomes installation.conf directly under the
		// working directory.
		Path path = Paths.get(configFile.trim()).toAbsolutePath().normalize();
		if (Files.isDirectory(path)) {
			throw new IllegalStateException("Installation configuration path is a directory: " + path);
		}
		// The isDebugEnabled guard only skips the existence check when debug logging is off. The
		// path is returned whether or not the file exists.
		if (!Files.isRegularFile(path) && LOG.isDebugEnabled()) {
			LOG.debug("Installation configuration file {} does not exist", path);
		}
		return path;
	}
}

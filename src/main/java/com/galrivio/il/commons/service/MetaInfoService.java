/*
 * Reads every manifest on the class path and returns the main attributes of the first one that
 * names the application class. The manifests are read afresh on each call.
 */
package com.galrivio.il.commons.service;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * Reads the main attributes of this program's manifest: the manifest on the class path whose
 * Start-Class or Main-Class is the application class. Run from a class folder, there is none and
 * the map is empty.
 */
@Service
public class MetaInfoService implements IMetaInfoService {

	private static final Logger LOG = LoggerFactory.getLogger(MetaInfoService.class);

	private static final String MANIFEST = "META-INF/MANIFEST.MF";

	/**
	 * When the application.main.class property is not set, the default class name given here is
	 * the one matched.
	 */
	@Value("${application.main.class:com.galrivio.ap.configuration.Application}")
	private String mainClass;

	@Override
	public Map<String, String> getMetaInfo() {
		Map<String, String> result = new LinkedHashMap<>();
		try {
			// Asks for every resource of this name, not only the first one found.
			Enumeration<URL> manifests = MetaInfoService.class.getClassLoader().getResources(MANIFEST);
			while (manifests.hasMoreElements()) {
				URL url = manifests.nextElement();
				try (InputStream in = url.openStream()) {
					Attributes attributes = new Manifest(in).getMainAttributes();
					// A Spring Boot jar names its launcher in Main-Class and the application in
					// Start-Class, so checking both covers Boot jars and plain jars. A missing
					// attribute is null and never equals mainClass.
					if (mainClass.equals(attributes.getValue("Start-Class"))
							|| mainClass.equals(attributes.getValue("Main-Class"))) {
						attributes.forEach((name, value) -> result.put(name.toString(), String.valueOf(value)));
						// The first matching manifest wins, and later ones are not read.
						return result;
					}
				}
			}
		} catch (IOException e) {
			// An IOException from any manifest ends the whole search. Entries are only added just
			// before returning, so the map returned in that case is empty.
			LOG.error("Cannot read the manifest: {}", e.getMessage());
		}
		return result;
	}
}

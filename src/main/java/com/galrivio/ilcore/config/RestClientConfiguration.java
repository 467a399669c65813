/*
 * Provides one shared RestTemplate with default settings as the RestOperations bean that the
 * services inject for their calls to the other modules.
 */
package com.galrivio.ilcore.config;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.client.RestOperations;
import org.springframework.web.client.RestTemplate;

/**
 * The REST client the services use to reach the AAP, DACQ, DD and media server modules.
 */
@Configuration
public class RestClientConfiguration {

	/**
	 * The REST client.
	 */
	@Bean
	public RestOperations restOperations() {
		return new RestTemplate();
	}
}

package com.galrivio.ilcore.config;

/**
 * Base URLs of the other modules this service talks to over REST.
 */
public interface IServicesProperties {

    /**
     * @return base URL of the analytics and processing module (AAP), e.g. http://127.0.0.1:8085
     */
    String getAapUrl();

    /**
     * @return base URL of the data acquisition module (DACQ)
     */
    String getDacqUrl();

    /**
     * @return base URL of the dynamic dashboard (DD)
     */
    String getDdUrl();
}

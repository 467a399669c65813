/*
 * Reads the three module URLs from the http.*.url properties and returns each with at most one
 * trailing slash removed.
 */
package com.galrivio.ilcore.config;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Reads the module base URLs from lda-properties/services_application.properties. A trailing slash
 * is dropped, because callers append paths that start with one.
 */
@Component
public class ServicesProperties implements IServicesProperties {

    @Value("${http.aap.url}")
    private String aapUrl;

    @Value("${http.dacq.url}")
    private String dacqUrl;

    @Value("${http.dd.url}")
    private String ddUrl;

    @Override
    public String getAapUrl() {
        return StringUtils.removeEnd(aapUrl, "/");
    }

    @Override
    public String getDacqUrl() {
        return StringUtils.removeEnd(dacqUrl, "/");
    }

    @Override
    public String getDdUrl() {
        return StringUtils.removeEnd(ddUrl, "/");
    }
}

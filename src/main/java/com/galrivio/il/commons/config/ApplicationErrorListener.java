/*
 * Logs the exception carried by a failed-startup event at error level. When the event has no
 * exception, it logs a fixed reason instead.
 */
package com.galrivio.il.commons.config;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.context.event.ApplicationFailedEvent;
import org.springframework.context.ApplicationListener;

/**
 * Logs why the application failed to start. It is registered on the application builder before
 * run(), so it also receives failures raised while the context is being built.
 */
public class ApplicationErrorListener implements ApplicationListener<ApplicationFailedEvent> {

    private static final Logger LOG = LoggerFactory.getLogger(ApplicationErrorListener.class);

    @Override
    public void onApplicationEvent(ApplicationFailedEvent event) {
        Throwable cause = event.getException();
        // Passing the cause after the one placeholder makes SLF4J print its stack trace as well.
        // When the cause is null, only the text "unknown reason" appears.
        LOG.error("Application failed to start: {}", cause != null ? cause.getMessage() : "unknown reason", cause);
    }
}

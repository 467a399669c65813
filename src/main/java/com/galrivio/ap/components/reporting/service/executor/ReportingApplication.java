/*
 * Tracks a running flag and a start time for the reporting application without starting any work
 * itself. An atomic compare-and-set lets only one concurrent caller win each transition.
 */
package com.galrivio.ap.components.reporting.service.executor;

import java.time.Instant;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Keeps whether the reporting application runs, and since when. Starting and stopping are
 * idempotent and logged.
 */
@Component
public class ReportingApplication implements IReportingApplication {

	private static final Logger LOG = LoggerFactory.getLogger(ReportingApplication.class);

	private final AtomicBoolean running = new AtomicBoolean(false);

	private volatile Instant startedAt;

	@Override
	public void startApplication() {
		// Only the caller that flips false to true records the start time; a second start keeps
		// the first time.
		if (running.compareAndSet(false, true)) {
			startedAt = Instant.now();
			LOG.info("Reporting application started");
		} else {
			LOG.debug("Reporting application is already running since {}", startedAt);
		}
	}

	@Override
	public void stopApplication() {
		if (running.compareAndSet(true, false)) {
			LOG.info("Reporting application stopped after running since {}", startedAt);
			// Cleared after the log line so the stop message still shows when it started.
			startedAt = null;
		} else {
			LOG.debug("Reporting application is not running");
		}
	}

}

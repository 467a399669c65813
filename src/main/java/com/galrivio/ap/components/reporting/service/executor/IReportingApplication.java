package com.galrivio.ap.components.reporting.service.executor;

/**
 * The reporting application, which runs while the licence allows it.
 */
public interface IReportingApplication {

	/**
	 * Starts the reporting application; does nothing when it is already running.
	 */
	void startApplication();

	/**
	 * Stops the reporting application; does nothing when it is not running.
	 */
	void stopApplication();
}

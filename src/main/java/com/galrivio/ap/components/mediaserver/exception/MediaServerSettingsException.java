/*
 * Unchecked failure for saving media server systems and devices. Unlike the not-found and
 * validation exceptions it has no @ResponseStatus, so it maps to no fixed HTTP status here.
 */
package com.galrivio.ap.components.mediaserver.exception;

import com.galrivio.ap.global.exception.BaseRuntimeException;

/**
 * Thrown when the media server configuration (systems, devices) cannot be saved. The message is an i18n key.
 */
public class MediaServerSettingsException extends BaseRuntimeException {

	private static final long serialVersionUID = 1L;

	public MediaServerSettingsException(String message) {
		super(message);
	}

	public MediaServerSettingsException(String message, Throwable cause) {
		super(message, cause);
	}
}

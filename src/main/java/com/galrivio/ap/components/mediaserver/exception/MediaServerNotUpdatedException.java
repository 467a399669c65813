/*
 * Reports a partly or wholly failed update together with what the server said and, if known, its
 * resulting configuration, so a caller can show both the errors and the current state.
 */
package com.galrivio.ap.components.mediaserver.exception;

import com.galrivio.ap.components.mediaserver.dto.MediaServerSettingsDTO;
import com.galrivio.ap.global.exception.BaseRuntimeException;

import java.util.ArrayList;
import java.util.List;

/**
 * Thrown when a media server did not take (all of) an update. It carries the errors the server
 * reported and, when known, the configuration the server holds after the attempt.
 */
public class MediaServerNotUpdatedException extends BaseRuntimeException {

	private static final long serialVersionUID = 1L;

	private final List<String> errors;

	/**
	 * Transient, so it is not serialized: after the exception is deserialized this field reads
	 * null.
	 */
	private final transient MediaServerSettingsDTO mediaServerConfig;

	/**
	 * @param message i18n key or text of the failure
	 * @param errors errors reported by the media server, may be null
	 * @param mediaServerConfig configuration of the media server after the attempt, may be null
	 */
	public MediaServerNotUpdatedException(String message, List<String> errors, MediaServerSettingsDTO mediaServerConfig) {
		super(message);
		// Copies the list so later changes by the caller don't alter the exception; null stays
		// null and an empty list stays an empty copy.
		this.errors = errors == null ? null : new ArrayList<>(errors);
		this.mediaServerConfig = mediaServerConfig;
	}

	/**
	 * @return the errors reported by the media server, or null when there are none
	 */
	public List<String> getErrors() {
		// Returns the internal copy itself, so callers can still change it.
		return errors;
	}

	/**
	 * @return the configuration of the media server after the attempt, or null when unknown
	 */
	public MediaServerSettingsDTO getMediaServerConfig() {
		return mediaServerConfig;
	}
}

/*
 * Unchecked failure for an unsupported server version; it has no @ResponseStatus, so its HTTP
 * mapping is left to callers.
 */
package com.galrivio.ap.components.mediaserver.exception;

import com.galrivio.ap.global.exception.BaseRuntimeException;

/**
 * Thrown when a media server runs a version that is not supported. The message is an i18n key.
 */
public class MediaServerVersionException extends BaseRuntimeException {

	private static final long serialVersionUID = 1L;

	public MediaServerVersionException(String message) {
		super(message);
	}
}

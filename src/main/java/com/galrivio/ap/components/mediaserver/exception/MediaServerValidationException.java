/*
 * Validation failure carrying everything needed to localize it: the key as message, a group
 * selecting the message set, and the arguments. Left unhandled, it produces a 400 response.
 */
package com.galrivio.ap.components.mediaserver.exception;

import com.galrivio.ap.global.exception.BaseRuntimeException;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

/**
 * Thrown when a media server or one of its devices fails validation. The message is an i18n key
 * of the given message group, with the arguments of the localized message.
 */
@ResponseStatus(HttpStatus.BAD_REQUEST)
public class MediaServerValidationException extends BaseRuntimeException {

	private static final long serialVersionUID = 1L;

	private final String messageGroup;

	private final Object[] messageArgs;

	/**
	 * @param messageKey i18n key, used as the message
	 * @param messageGroup i18n group (sub category) of the key, e.g. "image-servers"
	 * @param messageArgs arguments of the localized message
	 */
	public MediaServerValidationException(String messageKey, String messageGroup, Object[] messageArgs) {
		super(messageKey);
		this.messageGroup = messageGroup;
		// Clones the arguments so caller changes don't leak in, and a null array becomes empty so
		// getMessageArgs never returns null. The clone is shallow, so the argument objects
		// themselves are shared.
		this.messageArgs = messageArgs == null ? new Object[0] : messageArgs.clone();
	}

	/**
	 * @return the arguments of the localized message, empty when there are none
	 */
	public Object[] getMessageArgs() {
		return messageArgs.clone();
	}
}

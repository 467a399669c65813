/*
 * Checked validation failure, mapped to 400 when unhandled. It always carries a non-null argument
 * array, which stays empty unless the key-and-arguments constructor is used.
 */
package com.galrivio.ap.global.exception;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

/**
 * Thrown when a request parameter or an input value fails validation. The message may be a
 * message key whose arguments are kept in {@link #getMessageArgs()} for localization.
 */
@ResponseStatus(HttpStatus.BAD_REQUEST)
public class ParameterValidationException extends BaseException {

	private static final long serialVersionUID = 1L;

	private final Object[] messageArgs;

	public ParameterValidationException(String message) {
		super(message);
		this.messageArgs = new Object[0];
	}

	/**
	 * A call with only a Throwable after the message binds here, not to the varargs constructor,
	 * because Java prefers fixed-arity overloads.
	 */
	public ParameterValidationException(String message, Throwable cause) {
		super(message, cause);
		this.messageArgs = new Object[0];
	}

	/**
	 * @param messageKey the message key (used as the message)
	 * @param messageArgs the arguments of the localized message
	 */
	public ParameterValidationException(String messageKey, Object... messageArgs) {
		super(messageKey);
		// Cloned in and out so neither the caller nor a reader can change the stored arguments;
		// null becomes empty.
		this.messageArgs = messageArgs == null ? new Object[0] : messageArgs.clone();
	}

	/**
	 * @return the arguments of the localized message, empty when there are none
	 */
	public Object[] getMessageArgs() {
		return messageArgs.clone();
	}
}

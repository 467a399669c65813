/*
 * Checked failure for storing data, with no HTTP status attached; callers must declare or handle
 * it.
 */
package com.galrivio.ap.global.exception;

/**
 * Thrown when data cannot be stored, for example a snapshot for undo.
 */
public class DataStoreException extends BaseException {

	private static final long serialVersionUID = 1L;

	public DataStoreException(String message) {
		super(message);
	}

	public DataStoreException(String message, Throwable cause) {
		super(message, cause);
	}
}

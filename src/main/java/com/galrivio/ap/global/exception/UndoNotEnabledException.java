/*
 * Checked failure with no HTTP status attached; it only carries a message.
 */
package com.galrivio.ap.global.exception;

/**
 * Thrown when an undo operation is requested while the undo service is disabled.
 */
public class UndoNotEnabledException extends BaseException {

	private static final long serialVersionUID = 1L;

	public UndoNotEnabledException(String message) {
		super(message);
	}
}

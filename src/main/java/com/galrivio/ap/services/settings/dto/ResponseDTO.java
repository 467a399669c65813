/*
 * Response body with a code and a message. send fills both from its arguments and wraps this same
 * instance, so the body code and the HTTP status always come from one value.
 */
package com.galrivio.ap.services.settings.dto;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

/**
 * Body of a plain response: the HTTP status as text (e.g. "201 CREATED") and a message.
 */
public class ResponseDTO {

	private String code;

	private String message;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * Fills this body with the status and message and wraps it in a response with that status.
	 *
	 * @param status the HTTP status
	 * @param message the message
	 * @return the response
	 */
	public ResponseEntity<ResponseDTO> send(HttpStatus status, String message) {
		// The code is derived from the same status given to the response. Because send returns
		// this object itself, calling send again on a reused instance overwrites the earlier code
		// and message.
		this.code = status.toString();
		this.message = message;
		return ResponseEntity.status(status).body(this);
	}
}

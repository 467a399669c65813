/*
 * Signals a download refused because the allowed number of downloads is already running. The
 * @ResponseStatus annotation makes Spring answer such a request with HTTP 429 when the exception
 * reaches the web layer unhandled.
 */
package com.galrivio.ap.services.exception;

import com.galrivio.ap.global.exception.BaseException;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

/**
 * Thrown when a download is requested while the allowed number of downloads is already running.
 */
@ResponseStatus(HttpStatus.TOO_MANY_REQUESTS)
public class ConcurrentDownloadException extends BaseException {

	private static final long serialVersionUID = 1L;

	public ConcurrentDownloadException(String message) {
		super(message);
	}
}

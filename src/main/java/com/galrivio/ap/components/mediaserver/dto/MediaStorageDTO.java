/*
 * Describes one storage of a media server as three texts; sizes stay strings as reported, so any
 * arithmetic needs parsing first.
 */
package com.galrivio.ap.components.mediaserver.dto;

import java.io.Serializable;

/**
 * One storage (drive or volume) of a media server, with its sizes as the server reports them.
 */
public class MediaStorageDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String path;

	/**
	 * Total and free sizes carry no unit here; they are whatever text the server sent.
	 */
	private String total;

	private String free;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public String getFree() {
		return free;
	}

	public void setFree(String free) {
		this.free = free;
	}
}

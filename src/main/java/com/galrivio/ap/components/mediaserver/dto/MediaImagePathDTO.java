/*
 * Carries one image storage path as a plain bean; the value is null until set and is never
 * checked.
 */
package com.galrivio.ap.components.mediaserver.dto;

import java.io.Serializable;

/**
 * Where a media server stores one kind of image (full size or thumbnail).
 */
public class MediaImagePathDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String path;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}

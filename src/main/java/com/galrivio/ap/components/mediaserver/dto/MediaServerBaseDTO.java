/*
 * Declares no fields of its own; it only gives the media server types a shared, serializable
 * supertype for storing snapshots.
 */
package com.galrivio.ap.components.mediaserver.dto;

import java.io.Serializable;

/**
 * Common type of the media (image) server objects: the image server as configured here and the
 * settings a media server reports. Both are kept as undo snapshots under this type.
 */
public class MediaServerBaseDTO implements Serializable {

	private static final long serialVersionUID = 1L;
}

package com.galrivio.il.commons.model.global.search;

/**
 * A search query saved under a name.
 */
public class SavedQueryDTO {
}

package com.galrivio.il.commons.model.global.search;

/**
 * A kind of search offered (for example by barcode or over max).
 */
public class SearchTypeDTO {
}

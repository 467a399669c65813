package com.galrivio.ilcore.service;

import com.galrivio.ap.global.exception.BaseException;

import java.util.Map;

/**
 * Localized messages and labels, grouped by sub category (e.g. "search", "system-status").
 */
public interface ILocalizedMessagesService {

    /**
     * Resolves one message of a sub category for a locale and fills in its arguments.
     *
     * @param key         the message key
     * @param subCategory the sub category of the key
     * @param locale      the locale, e.g. "en_US" or "en-US"
     * @param args        the message arguments ({0}, {1}, ...), may be null
     * @return the message, or the key when there is none
     * @throws BaseException when the key is empty
     */
    String getLocalizedMessage(String key, String subCategory, String locale, Object... args) throws BaseException;

    /**
     * Gets all labels of a sub category for a locale, keyed without the sub category.
     *
     * @param subCategory the sub category
     * @param locale      the locale, e.g. "en_US" or "en-US"
     * @return the labels, empty when there are none
     * @throws BaseException when the sub category is empty
     */
    Map<String, String> getLocalizedLabelsMap(String subCategory, String locale) throws BaseException;
}

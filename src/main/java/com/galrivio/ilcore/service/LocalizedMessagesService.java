/*
 * Builds localized text from one Java resource bundle that both methods load through getBundle.
 * getLocalizedMessage joins sub category and key into one bundle key, looks it up, and formats it
 * with MessageFormat only when arguments are given. getLocalizedLabelsMap walks every key the
 * bundle sees and returns those under one sub category with the prefix cut off. No state is kept
 * here; ResourceBundle caches the loaded bundles itself.
 */
package com.galrivio.ilcore.service;

import com.galrivio.ap.global.exception.BaseException;
import com.galrivio.ap.global.exception.ParameterValidationException;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * Resolves localized messages from the bundle i18n.messages (i18n/messages*.properties) on the class path. A bundle key is the
 * sub category, a dot and the message key (e.g. "search.dateFormatInvalid"). A locale without its own
 * bundle file falls back to the base (English) file, and a missing key falls back to the key itself.
 */
@Service
public class LocalizedMessagesService implements ILocalizedMessagesService {

    private static final Logger LOG = LoggerFactory.getLogger(LocalizedMessagesService.class);

    private static final String BUNDLE = "i18n.messages";

    @Override
    public String getLocalizedMessage(String key, String subCategory, String locale, Object... args) throws BaseException {
        if (StringUtils.isEmpty(key)) {
            throw new ParameterValidationException("The message key must not be empty");
        }
        // The bundle is loaded before the key is built, so a bad locale never throws; it only
        // gives the base file.
        ResourceBundle bundle = getBundle(locale);
        String message = key;
        // An empty sub category uses the key alone, so "dateFormatInvalid" with no sub category
        // looks up "dateFormatInvalid", not ".dateFormatInvalid".
        String bundleKey = StringUtils.isEmpty(subCategory) ? key : subCategory + "." + key;
        try {
            // When the lookup fails, message keeps the key, so the caller sees the raw key instead
            // of an exception.
            message = bundle.getString(bundleKey);
        } catch (MissingResourceException e) {
            LOG.debug("No message {} for locale {}", bundleKey, locale);
        }
        // Without arguments the text is returned as stored, so quotes and braces in it are not
        // treated as MessageFormat syntax.
        if (args == null || args.length == 0) {
            return message;
        }
        // With arguments the text is a MessageFormat pattern: "Invalid {0}" with args {"date"}
        // gives "Invalid date". A missing key becomes the pattern here, and single quotes in a
        // pattern act as escapes.
        return new MessageFormat(message, bundle.getLocale()).format(args);
    }

    @Override
    public Map<String, String> getLocalizedLabelsMap(String subCategory, String locale) throws BaseException {
        if (StringUtils.isEmpty(subCategory)) {
            throw new ParameterValidationException("The sub category must not be empty");
        }
        ResourceBundle bundle = getBundle(locale);
        String prefix = subCategory + ".";
        Map<String, String> labels = new HashMap<>();
        // keySet also holds the keys of the parent bundles, so labels missing from a locale file
        // are filled in from the base file.
        for (String bundleKey : bundle.keySet()) {
            if (bundleKey.startsWith(prefix)) {
                // Only the sub category prefix is cut off: with sub category "search",
                // "search.dateFormatInvalid" becomes "dateFormatInvalid" and "search.a.b" becomes
                // "a.b".
                labels.put(bundleKey.substring(prefix.length()), bundle.getString(bundleKey));
            }
        }
        return labels;
    }

    /**
     * Reads "en_US", "en-US" or "en" as a locale; anything else gives the base bundle.
     */
    private static ResourceBundle getBundle(String locale) {
        // Locale.forLanguageTag only reads BCP 47 tags with hyphens, so "en_US" is turned into
        // "en-US" first. An empty locale uses Locale.ROOT, which loads the base file directly.
        Locale loc = StringUtils.isEmpty(locale) ? Locale.ROOT : Locale.forLanguageTag(locale.replace('_', '-'));
        // The no-fallback control stops a lookup for a missing locale from falling back to the JVM
        // default locale, so it always ends at the base file. A missing base file makes getBundle
        // throw MissingResourceException.
        return ResourceBundle.getBundle(BUNDLE, loc,
                ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_PROPERTIES));
    }
}

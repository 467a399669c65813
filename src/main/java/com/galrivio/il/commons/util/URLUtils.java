/*
 * Turns request URL strings into encoded URIs.
 */
package com.galrivio.il.commons.util;

import java.net.URI;

import org.springframework.web.util.UriComponentsBuilder;

/**
 * Helpers for building request URLs.
 */
public final class URLUtils {

    private URLUtils() {
    }

    /**
     * Turns a URL string into a URI, encoding characters that are not allowed in a URI (such as
     * spaces in an id).
     *
     * @param url the URL, e.g. "http://127.0.0.1:8085/fa/api/v1/cache/system/1"
     * @return the encoded URI
     */
    public static URI generateURI(String url) {
        // Each component is percent-encoded, so a space becomes %20, and a % already in the string
        // becomes %25.
        return UriComponentsBuilder.fromUriString(url).build().encode().toUri();
    }
}

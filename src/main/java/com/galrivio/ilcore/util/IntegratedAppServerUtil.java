/*
 * Converts passwords between plain text and standard Base64 over UTF-8 bytes, passing null
 * through. The two methods are inverses, so decoding encode("pw") gives "pw" back.
 */
package com.galrivio.ilcore.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.springframework.stereotype.Component;

/**
 * Encodes and decodes the integrated app server passwords, which are kept and exchanged with the
 * UI Base64 encoded.
 */
@Component
public class IntegratedAppServerUtil {

    /**
     * @param encoded the Base64 text
     * @return the plain text, null for null
     * @throws IllegalArgumentException if the text is not Base64
     */
    public String decode(String encoded) {
        if (encoded == null) {
            return null;
        }
        // Only outer whitespace is trimmed; inner line breaks or URL-safe characters make the
        // basic decoder throw IllegalArgumentException.
        return new String(Base64.getDecoder().decode(encoded.trim()), StandardCharsets.UTF_8);
    }

    /**
     * @param plain the plain text
     * @return the Base64 text, null for null
     */
    public String encode(String plain) {
        if (plain == null) {
            return null;
        }
        return Base64.getEncoder().encodeToString(plain.getBytes(StandardCharsets.UTF_8));
    }
}

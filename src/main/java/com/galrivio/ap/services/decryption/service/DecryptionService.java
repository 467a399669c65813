/*
 * Decrypts platform-encrypted text, and returns the input unchanged whenever it is not Base64, is
 * too short or fails GCM authentication, so plain and encrypted values can be mixed.
 */
package com.galrivio.ap.services.decryption.service;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * Decrypts texts encrypted with the platform key: AES-256/GCM, the key being the SHA-256 digest of
 * the configured platform secret, the text being Base64 of a 12-byte IV followed by the cipher
 * text and its tag. Without a configured secret nothing is encrypted, so texts pass unchanged.
 */
@Service
public class DecryptionService implements IDecryptionService {

	private static final Logger LOG = LoggerFactory.getLogger(DecryptionService.class);

	private static final int IV_LENGTH = 12;

	private static final int TAG_BITS = 128;

	@Value("${platform.encryption.secret:}")
	private String platformSecret;

	@Override
	public String decryptTextUsingPlatformKeys(String text) {
		// With no secret configured, decryption is skipped entirely.
		if (text == null || text.isEmpty() || platformSecret == null || platformSecret.isEmpty()) {
			return text;
		}
		final byte[] data;
		try {
			data = Base64.getDecoder().decode(text);
		} catch (IllegalArgumentException e) {
			LOG.debug("Text is not Base64, so it is not encrypted");
			return text;
		}
		// Anything no longer than the IV plus the 16-byte tag holds no cipher text; e.g. 28
		// decoded bytes are returned as the original text.
		if (data.length <= IV_LENGTH + TAG_BITS / 8) {
			return text;
		}
		try {
			// The key is the SHA-256 of the secret's UTF-8 bytes, giving the 32 bytes AES-256
			// needs; it is derived again on every call.
			byte[] key = MessageDigest.getInstance("SHA-256").digest(platformSecret.getBytes(StandardCharsets.UTF_8));
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"),
					new GCMParameterSpec(TAG_BITS, Arrays.copyOfRange(data, 0, IV_LENGTH)));
			// Decrypts from just after the IV to the end; GCM checks the trailing tag and throws
			// if the text or key does not match.
			byte[] plain = cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
			return new String(plain, StandardCharsets.UTF_8);
		} catch (GeneralSecurityException e) {
			LOG.debug("Text cannot be decrypted with the platform key, so it is taken as plain: {}", e.getMessage());
			return text;
		}
	}
}

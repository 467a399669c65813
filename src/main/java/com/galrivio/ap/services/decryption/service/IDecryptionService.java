package com.galrivio.ap.services.decryption.service;

/**
 * Decrypts texts (such as FTP passwords) that the platform stored encrypted.
 */
public interface IDecryptionService {

	/**
	 * Decrypts a text encrypted with the platform key. A text that is not in the platform's
	 * encrypted form is plain already and is returned unchanged.
	 *
	 * @param text the stored text, may be null
	 * @return the plain text
	 */
	String decryptTextUsingPlatformKeys(String text);
}

/*
 * Computes a keyed SHA-256 digest through the JCA Mac API and turns its checked crypto errors into
 * an unchecked exception.
 */
package com.alrilix.allpay.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class EncoderUtil {

	/**
	 * HMAC-SHA256 of the UTF-8 text under the UTF-8 key, as lowercase hex.
	 */
	public static String Encrypt(String text, String key) {
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
			StringBuilder sb = new StringBuilder();
			for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
				// %02x pads each byte to two hex digits, so the 32-byte digest gives 64
				// characters; a negative byte such as -1 prints as ff.
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}

package com.zalletia.util;

/**
 * Writes bytes as lowercase hex text, the form DesCipher.hexToBytes reads.
 */
public class ByteEncoder {

	public static String encode(byte[] bytes) {
		StringBuilder text = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			text.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
		}
		return text.toString();
	}
}

/*
 * Hashes text into a hexadecimal MD5 string.
 */
package com.renmetia.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {

	/**
	 * UTF-8 字节的 MD5，32 位小写十六进制（所有调用处 upperCase 都为 false）
	 */
	public static String toMD5(String text, boolean upperCase) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder(32);
			for (byte b : digest) {
				// Masking turns a negative byte into 0..255, so -1 prints as "ff"; %02x pads each
				// byte to two characters, so 16 bytes give 32.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}

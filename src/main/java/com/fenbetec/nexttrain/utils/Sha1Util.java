/*
 * Hashes a string with SHA-1 and returns lowercase hex, two digits per byte. Adding 0x100 before
 * formatting forces the leading zero: byte 0x0a becomes "10a", then substring(1) gives "0a". If
 * the algorithm is missing, the result is an empty string.
 */
package com.fenbetec.nexttrain.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Sha1Util {
	public static String sha1(String text) {
		StringBuilder buf = new StringBuilder();
		try {
			MessageDigest md = MessageDigest.getInstance("SHA1");
			byte[] btInput = text.getBytes();
			byte[] btResult = md.digest(btInput);
			for (byte b : btResult) {
				buf.append(Integer.toString((b & 0xFF) + 0x100, 16)
						.substring(1));
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return buf.toString();

	}
}

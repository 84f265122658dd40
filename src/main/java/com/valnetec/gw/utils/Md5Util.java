/*
 * Hashes bytes with MD5 into 32 lowercase hex characters; MD5 is present on every Java platform,
 * so the checked exception is wrapped.
 */
package com.valnetec.gw.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * <p>描述: MD5工具类</p>
 */
public class Md5Util {

	/**
	 * 小写十六进制的MD5摘要
	 */
	public static String computeToHex(byte[] data) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
				// %02x keeps the leading zero and prints a byte unsigned, so 10 gives "0a" and -1
				// gives "ff".
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}

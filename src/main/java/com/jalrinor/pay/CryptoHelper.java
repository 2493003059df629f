/*
 * Hashes the UTF-8 bytes of a string with MD5 into 32 lowercase hex characters; encrypt and encode
 * just call md5, so all three give identical output.
 */
package com.jalrinor.pay;

import java.security.MessageDigest;

/**
 * 摘要工具: 报文签名、登录密码和卡密码都用同一个MD5摘要。
 */
public final class CryptoHelper {

	private CryptoHelper() {
	}

	/** 小写十六进制的MD5(UTF-8) */
	public static String md5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// The & 0xff mask gives 0 to 255, so byte -1 prints as ff.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** 登录密码、卡密码的加密, 与md5相同 */
	public static String encrypt(String s) {
		return md5(s);
	}

	/** 支付时的卡密码, 与md5相同 */
	public static String encode(String s) {
		return md5(s);
	}
}

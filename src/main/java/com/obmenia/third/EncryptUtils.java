/*
 * Hashes a string's UTF-8 bytes with MessageDigest and returns lowercase hex. Null or
 * whitespace-only input, or any hashing failure, yields null.
 */
package com.obmenia.third;

import java.security.MessageDigest;

/**
 * 对字符串进行MD5或SHA摘要<br>
 * 摘要是将字节转化为一个16进制字符串， 便于阅读和分析
 */
public class EncryptUtils {
	/**
	 * MD5摘要
	 * @param src 输入字符串
	 * @return MD5摘要的16进制字符串，输入为空时返回null
	 */
	public static String md5(String src) {
		return encrypt(src, "md5");		
	}	
	
	/**
	 * SHA摘要
	 * @param src 输入字符串
	 * @return SHA-1(安全散列算法)摘要的16进制字符串，输入为空时返回null
	 */
	public static String sha(String src){
		return encrypt(src, "sha");
	}
	
	private static String encrypt(String src, String algorithm) {
		String ret = null;
		if (src != null && src.trim().length() != 0) {
			if (algorithm == null || algorithm.trim().length() == 0) {
				algorithm = "MD5";
			}
			
			try {
				MessageDigest digest = MessageDigest.getInstance(algorithm);
				digest.reset();
				digest.update(src.getBytes("UTF-8"));
				ret = hex(digest.digest());
			} catch (Exception e) {
				// Failures are printed and swallowed, leaving ret null.
				e.printStackTrace();
			}
		}
		return ret;
	}
	
	
	/**
	 * 将字节数组转换为16进制字符串
	 * @param hash 摘要字节数组
	 */
	private static String hex(byte[] hash) {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < hash.length; ++i) {
			// OR-ing with 0x100 forces three hex digits, so the last two keep a leading zero: byte
			// 0x0A gives 10a, and the substring keeps 0a. The & 0xFF step stops negative bytes
			// from sign-extending.
			builder.append(Integer.toHexString((hash[i] & 0xFF) | 0x100)
					.substring(1, 3));
		}
		
		return builder.toString();
	}
}

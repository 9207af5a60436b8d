/*
 * Encrypts a string with AES in ECB mode with PKCS5 padding and returns the ciphertext as Base64
 * without line breaks.
 */
package com.solnofen.util;

import android.util.Base64;

import java.nio.charset.Charset;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 请求体加密：AES/ECB/PKCS5Padding，密钥为 key 的 UTF-8 字节（补零或截断到 16 字节），
 * 结果为密文的 Base64（NO_WRAP）。
 */
public class ToolsAesCrypt {

	private static final Charset UTF8 = Charset.forName("UTF-8");

	public static String Encrypt(String plain, String key) throws Exception {
		// copyOf pads a short key with zero bytes and cuts a long one, so the key is always 16
		// bytes; a 20-byte key keeps only its first 16.
		byte[] raw = Arrays.copyOf(key.getBytes(UTF8), 16);
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(raw, "AES"));
		// PKCS5 always adds padding, so 16 bytes of input give 32 bytes of ciphertext, which is 44
		// Base64 characters.
		byte[] encrypted = cipher.doFinal(plain.getBytes(UTF8));
		return Base64.encodeToString(encrypted, Base64.NO_WRAP);
	}
}

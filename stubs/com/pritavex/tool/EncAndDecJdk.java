// Stand-in for the crypto inside the native library ESEncAndDec: the JNI functions of stubs/native/ESEncAndDec.c call these.
package com.pritavex.tool;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.HexFormat;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Gives JDK versions of the native library's MD5, AES, 3DES, RSA and Base64 helpers; type 1
 * selects Base64 text and any other type selects lowercase hex. AES size follows the key's UTF-8
 * length, so a 20-byte key selects AES-192 and is zero-padded to 24 bytes, while a key longer than
 * 32 bytes is cut to 32.
 */
final class EncAndDecJdk {
	private static byte[] utf8(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	private static String out(byte[] b, int type) {
		return type == 1 ? Base64.getEncoder().encodeToString(b) : HexFormat.of().formatHex(b);
	}

	private static byte[] in(String s, int type) {
		return type == 1 ? Base64.getDecoder().decode(s.trim()) : HexFormat.of().parseHex(s.trim());
	}

	static String MD5(String data) throws Exception {
		return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(utf8(data)));
	}

	/** Key bytes zero-padded/cut to the cipher's key size; empty iv = ECB, else CBC with the iv padded/cut to the block. */
	private static byte[] symmetric(String alg, int keyLen, int block, boolean enc, byte[] data, String iv, String key) throws Exception {
		Cipher c = Cipher.getInstance(alg + (iv.isEmpty() ? "/ECB/PKCS5Padding" : "/CBC/PKCS5Padding"));
		SecretKeySpec k = new SecretKeySpec(Arrays.copyOf(utf8(key), keyLen), alg);
		int mode = enc ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE;
		if (iv.isEmpty()) c.init(mode, k);
		else c.init(mode, k, new IvParameterSpec(Arrays.copyOf(utf8(iv), block)));
		return c.doFinal(data);
	}

	private static int aesKeyLen(String key) {
		int n = utf8(key).length;
		return n <= 16 ? 16 : n <= 24 ? 24 : 32;
	}

	static String encodeAES(String data, String iv, String key, int type) throws Exception {
		return out(symmetric("AES", aesKeyLen(key), 16, true, utf8(data), iv, key), type);
	}

	static String decodeAES(String data, String iv, String key, int type) throws Exception {
		return new String(symmetric("AES", aesKeyLen(key), 16, false, in(data, type), iv, key), StandardCharsets.UTF_8);
	}

	static String encrypt3DES(String data, String iv, String key, int type) throws Exception {
		return out(symmetric("DESede", 24, 8, true, utf8(data), iv, key), type);
	}

	static String decrypt3DES(String data, String iv, String key, int type) throws Exception {
		return new String(symmetric("DESede", 24, 8, false, in(data, type), iv, key), StandardCharsets.UTF_8);
	}

	/** Exponent and modulus are hex; PKCS#1 v1.5 padding, one block. */
	static String encryptRSA(String data, String exponent, String modulus, int type) throws Exception {
		Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		c.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA").generatePublic(
				new RSAPublicKeySpec(new BigInteger(modulus, 16), new BigInteger(exponent, 16))));
		return out(c.doFinal(utf8(data)), type);
	}

	static String decryptRSA(String data, String exponent, String modulus, int type) throws Exception {
		Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		c.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA").generatePrivate(
				new RSAPrivateKeySpec(new BigInteger(modulus, 16), new BigInteger(exponent, 16))));
		return new String(c.doFinal(in(data, type)), StandardCharsets.UTF_8);
	}

	static String encryptBase64(String data) {
		return Base64.getEncoder().encodeToString(utf8(data));
	}

	static String decryptBase64(String data) {
		return new String(Base64.getDecoder().decode(data.trim()), StandardCharsets.UTF_8);
	}
}

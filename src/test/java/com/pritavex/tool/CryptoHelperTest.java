/*
 * Plain JUnit checks of the ESEncAndDecTool singleton. MD5 and Base64 are tested against known
 * values, and AES and 3DES round trips in hex and Base64 with an empty and a given IV. RSA round
 * trips take keys as hex exponent and modulus from a JDK-generated pair, and empty inputs or keys
 * give null.
 */
package com.pritavex.tool;

import org.junit.Test;

import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

import static org.junit.Assert.*;

/** ESEncAndDecTool through EncAndDecLib's native library (plain JVM: the library can live in one class loader only). */
public class CryptoHelperTest {
	private final ESEncAndDecTool t = ESEncAndDecTool.getInstance();

	@Test
	public void md5AndBase64GiveKnownValues() {
		// MD5 of "abc" is the standard test vector; Base64 encodes the UTF-8 bytes, so 世界
		// contributes six bytes.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", t.MD5("abc"));
		assertEquals("aGVsbG8g5LiW55WM", t.encryptBase64("hello 世界"));
		assertEquals("hello 世界", t.decryptBase64("aGVsbG8g5LiW55WM"));
	}

	@Test
	public void aesAnd3desRoundTripInHexAndBase64WithAndWithoutIv() {
		String text = "camera-42 pass:Ω";
		for (String iv : new String[] { "", "0102030405060708" }) {
			String hex = t.encryptAESForHex(text, iv, "k3y");
			// At least 32 hex digits means at least one 16-byte AES block; the 3DES check below
			// asks for one 8-byte block, 16 digits.
			assertTrue(hex.matches("[0-9a-f]{32,}"));
			assertEquals(text, t.decryptAESForHex(hex, iv, "k3y"));
			assertEquals(text, t.decryptAESForBase64(t.encryptAESForBase64(text, iv, "k3y"), iv, "k3y"));
			String des = t.encrypt3DESForHex(text, iv, "another key");
			assertTrue(des.matches("[0-9a-f]{16,}"));
			assertEquals(text, t.decrypt3DESForHex(des, iv, "another key"));
			assertEquals(text, t.decrypt3DESForBase64(t.encrypt3DESForBase64(text, iv, "another key"), iv, "another key"));
		}
		// The IV must change the ciphertext, and a wrong key must not give the text back; a null
		// result also passes.
		assertNotEquals(t.encryptAESForHex(text, "", "k3y"), t.encryptAESForHex(text, "0102030405060708", "k3y"));
		assertNotEquals(text, t.decryptAESForHex(t.encryptAESForHex(text, "", "k3y"), "", "wrong"));
	}

	@Test
	public void rsaRoundTripsWithExponentAndModulus() throws Exception {
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		g.initialize(1024);
		java.security.KeyPair kp = g.generateKeyPair();
		// BigInteger.toString(16) gives the lowercase hex form the tool takes for modulus and
		// exponents.
		String mod = ((RSAPublicKey) kp.getPublic()).getModulus().toString(16);
		String pub = ((RSAPublicKey) kp.getPublic()).getPublicExponent().toString(16);
		String priv = ((RSAPrivateKey) kp.getPrivate()).getPrivateExponent().toString(16);
		assertEquals("secret text", t.decryptRSAForHex(t.encryptRSAForHex("secret text", pub, mod), priv, mod));
		assertEquals("secret text", t.decryptRSAForBase64(t.encryptRSAForBase64("secret text", pub, mod), priv, mod));
	}

	@Test
	public void emptyKeyModulusOrInputGivesNullAndNullTextCountsAsEmpty() {
		assertNull(t.MD5(""));
		assertNull(t.encryptBase64(null));
		assertNull(t.decryptBase64(""));
		assertNull(t.encryptAESForHex("x", "", ""));
		assertNull(t.decrypt3DESForBase64("x", null, null));
		assertNull(t.encryptRSAForHex("x", "10001", ""));
		// Null text with a null IV encrypts as if it were empty, and decrypts back to "".
		assertEquals("", t.decryptAESForHex(t.encryptAESForHex(null, null, "k"), null, "k"));
	}
}

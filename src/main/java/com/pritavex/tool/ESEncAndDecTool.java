/*
 * Wraps the native routines of EncAndDecLib behind one shared object that screens arguments before
 * each call. Each AES, 3DES and RSA method turns a null text and a null iv or exponent into an
 * empty string. It returns null without calling native code when the key or modulus is null or
 * empty, and otherwise forwards a format flag. Flag 0 means hex and flag 1 means Base64: the
 * output form when encrypting, the expected input form when decrypting. MD5 and both Base64
 * methods return null for null or empty input, and all calls share the single EncAndDecLib held by
 * the singleton.
 */
package com.pritavex.tool;

/**
 * 加密和解密算法工具
 * 
 */
public class ESEncAndDecTool {
    /**
     * Set on the first getInstance call and returned by every later one.
     */
    private static ESEncAndDecTool instance = null;
    /**
     * Creating this object runs EncAndDecLib's static initializer, which loads the two native
     * libraries, so a missing library surfaces as an error from the first getInstance call.
     */
    private EncAndDecLib tools = new EncAndDecLib();

    /**
     * Private so that getInstance is the only way to obtain an instance.
     */
    private ESEncAndDecTool() {
    }

    public static ESEncAndDecTool getInstance() {
        if (instance == null) {
            instance = new ESEncAndDecTool();
        }
        return instance;
    }

    /**
     * MD5摘要算法
     * 
     * @param text
     *            数据源
     * @return 返回的结果为32字节字符串输出
     */
    public String MD5(String text) {
        // An empty string is treated like null: the caller gets null and the native digest is
        // never invoked.
        if (text == null || "".equals(text)) {
            return null;
        }
        return tools.MD5(text);
    }

    // ===================== AES ========================//
    /**
     * AES加密方法(16进制输出）
     * 
     * @param text
     *            要加密的字符串
     * @param key
     *            密钥
     * @param iv
     *            矩阵向量(可为空)
     * @return 返回加密后的16进制数据
     */
    public String encryptAESForHex(String text, String iv, String key) {
        // Parameter order is text, iv, key, though the Javadoc lists key before iv; a null text is
        // encrypted as an empty string rather than rejected.
        String _text = text;
        if (_text == null) {
            _text = "";
        }
        String _iv = iv;
        // A null iv becomes empty, which the library's Javadoc allows for the iv.
        if (_iv == null) {
            _iv = "";
        }
        // The key is the only required argument; this check runs after text and iv are normalized
        // but still before any native call.
        if (key == null || "".equals(key)) {
            return null;
        }

        // Flag 0 asks the native routine for hex output.
        return tools.encodeAES(_text, _iv, key, 0);
    }

    /**
     * AES加密方法(Base64输出）
     * 
     * @param text
     *            要加密的字符串
     * @param key
     *            密钥
     * @param iv
     *            矩阵向量(可为空)
     * @return Base64输出
     */
    public String encryptAESForBase64(String text, String iv, String key) {
        String _text = text;
        if (_text == null) {
            _text = "";
        }
        String _iv = iv;
        if (_iv == null) {
            _iv = "";
        }
        if (key == null || "".equals(key)) {
            return null;
        }

        // Same checks as the hex variant; flag 1 asks for Base64 output instead.
        return tools.encodeAES(_text, _iv, key, 1);
    }

    /**
     * AES解密方法(输入16进制)
     * 
     * @param text
     *            待解密的16进制数据
     * @param key
     *            密钥
     * @param iv
     *            矩阵向量(可为空)
     * @return 解密后的字符串
     */
    public String decryptAESForHex(String text, String iv, String key) {
        String _text = text;
        if (_text == null) {
            _text = "";
        }
        String _iv = iv;
        if (_iv == null) {
            _iv = "";
        }
        if (key == null || "".equals(key)) {
            return null;
        }

        // Here flag 0 tells the native routine that the input text is hex.
        return tools.decodeAES(_text, _iv, key, 0);
    }

    /**
     * AES解密方法(输入base64)
     * 
     * @param text
     *            待解密的字符串
     * @param key
     *            密钥
     * @param iv
     *            矩阵向量(可为空)
     * @return 解密后的字符串
     */
    public String decryptAESForBase64(String text, String iv, String key) {
        String _text = text;
        if (_text == null) {
            _text = "";
        }
        String _iv = iv;
        if (_iv == null) {
            _iv = "";
        }
        if (key == null || "".equals(key)) {
            return null;
        }

        // Flag 1 means the input text is Base64; the result is the decrypted string.
        return tools.decodeAES(_text, _iv, key, 1);
    }

    // ==========
    // 3DES==========================================//
    /**
     * 3DES加密方法(16进制输出）
     * 
     * @param text
     *            要加密的字符串
     * @param key
     *            密钥
     * @param iv
     *            矩阵向量(可为空)
     * @return 返回加密后的16进制数据
     */
    public String encrypt3DESForHex(String text, String iv, String key) {
        // Mirrors encryptAESForHex step for step; only the native call differs.
        String _text = text;
        if (_text == null) {
            _text = "";
        }
        String _iv = iv;
        if (_iv == null) {
            _iv = "";
        }
        if (key == null || "".equals(key)) {
            return null;
        }

        // encrypt3DES with flag 0 returns hex.
        return tools.encrypt3DES(_text, _iv, key, 0);
    }

    /**
     * 3DES加密方法(Base64输出）
     * 
     * @param text
     *            要加密的字符串
     * @param key
     *            密钥
     * @param iv
     *            矩阵向量(可为空)
     * @return Base64输出
     */
    public String encrypt3DESForBase64(String text, String iv, String key) {
        String _text = text;
        if (_text == null) {
            _text = "";
        }
        String _iv = iv;
        if (_iv == null) {
            _iv = "";
        }
        if (key == null || "".equals(key)) {
            return null;
        }

        // Flag 1 makes encrypt3DES return Base64.
        return tools.encrypt3DES(_text, _iv, key, 1);
    }

    /**
     * 3DES解密方法(输入16进制)
     * 
     * @param text
     *            待解密的16进制数据
     * @param key
     *            密钥
     * @param iv
     *            矩阵向量(可为空)
     * @return 解密后的字符串
     */
    public String decrypt3DESForHex(String text, String iv, String key) {
        String _text = text;
        if (_text == null) {
            _text = "";
        }
        String _iv = iv;
        if (_iv == null) {
            _iv = "";
        }
        if (key == null || "".equals(key)) {
            return null;
        }

        // Flag 0: the ciphertext is read as hex.
        return tools.decrypt3DES(_text, _iv, key, 0);
    }

    /**
     * 3DES解密方法(输入base64)
     * 
     * @param text
     *            待解密的字符串
     * @param key
     *            密钥
     * @param iv
     *            矩阵向量(可为空)
     * @return 解密后的字符串
     */
    public String decrypt3DESForBase64(String text, String iv, String key) {
        String _text = text;
        if (_text == null) {
            _text = "";
        }
        String _iv = iv;
        if (_iv == null) {
            _iv = "";
        }
        if (key == null || "".equals(key)) {
            return null;
        }

        // Flag 1: the ciphertext is read as Base64.
        return tools.decrypt3DES(_text, _iv, key, 1);
    }

    // =============================================================================//
    // ==============================
    // RSA============================================//
    /**
     * encrypt RSA公钥加密
     * 
     * @return 返回16进制的输出
     */
    public String encryptRSAForHex(String text, String exponent, String modulus) {
        // Public-key encryption: exponent and modulus travel as strings in whatever form the
        // native routine parses; a null exponent becomes empty, but a missing modulus returns
        // null.
        String _text = text;
        if (_text == null) {
            _text = "";
        }
        String _exponent = exponent;
        if (_exponent == null) {
            _exponent = "";
        }
        if (modulus == null || "".equals(modulus)) {
            return null;
        }

        // The exponent fills the native publicKey parameter; flag 0 selects hex output.
        return tools.encryptRSA(_text, _exponent, modulus, 0);
    }

    /**
     * encrypt RSA公钥加密
     * 
     * @return 返回base64的输出
     */
    public String encryptRSAForBase64(String text, String exponent, String modulus) {
        String _text = text;
        if (_text == null) {
            _text = "";
        }
        String _exponent = exponent;
        if (_exponent == null) {
            _exponent = "";
        }
        if (modulus == null || "".equals(modulus)) {
            return null;
        }

        // Flag 1 selects Base64 output; the checks match the hex variant.
        return tools.encryptRSA(_text, _exponent, modulus, 1);
    }

    /**
     * RSA私钥解密
     * 
     * @return 返回解密后的字符串
     */
    public String decryptRSAForHex(String text, String private_exponent, String modulus) {
        // Decryption pairs the private exponent with the same modulus; a null text or exponent
        // becomes an empty string.
        String _text = text;
        if (_text == null) {
            _text = "";
        }
        String _private_exponent = private_exponent;
        if (_private_exponent == null) {
            _private_exponent = "";
        }
        if (modulus == null || "".equals(modulus)) {
            return null;
        }

        // Flag 0: the ciphertext is read as hex.
        return tools.decryptRSA(_text, _private_exponent, modulus, 0);
    }

    /**
     * RSA私钥解密
     * 
     * @return 返回解密后的字符串
     */
    public String decryptRSAForBase64(String text, String private_exponent, String modulus) {
        String _text = text;
        if (_text == null) {
            _text = "";
        }
        String _private_exponent = private_exponent;
        if (_private_exponent == null) {
            _private_exponent = "";
        }
        if (modulus == null || "".equals(modulus)) {
            return null;
        }

        // Flag 1: the ciphertext is read as Base64.
        return tools.decryptRSA(_text, _private_exponent, modulus, 1);
    }

    // ================================================================
    // Base64=============================//
    /**
     * Base64编码
     * 
     * @param text
     *            要编码的字符串
     */
    public String encryptBase64(String text) {
        // Unlike the cipher methods, which encrypt empty text, empty input here is not forwarded
        // and yields null.
        if (text == null || "".equals(text)) {
            return null;
        }
        return tools.encryptBase64(text);
    }

    /**
     * 解码
     * 
     * @param text
     *            要解码的数据
     */
    public String decryptBase64(String text) {
        // Null or empty encoded text returns null; otherwise the native routine returns the
        // decoded string.
        if (text == null || "".equals(text)) {
            return null;
        }
        return tools.decryptBase64(text);
    }
    // ================================================================
}

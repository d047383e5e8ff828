package com.pritavex.tool;

public class EncAndDecLib {

	static {
		System.loadLibrary("ESEncAndDec");
		System.loadLibrary("secret");
		
	}
	
	// ============================摘要算法=======================================
    /**
     * MD5摘要算法
     * @param data 数据源
     * @return 返回的结果为32字节字符串输出
     */
	protected native String MD5(String data);
	
	// ===================== AES ========================//
    /**
     * AES加密方法
     * @param data 要加密的字符串
     * @param iv   矩阵向量(可为空)
     * @param key  密钥
     * @param type 0表示输出为16进制数据，1表示输出为base64
     * @return 返回加密后的16进制或base64数据
     */
    protected native String encodeAES(String data,String iv,String key,int type);
    
    /**
     * AES解密方法
     * @param data 待解密的16进制或base64数据
     * @param iv   矩阵向量(可为空)
     * @param key  密钥
     * @param type 0表示输入为16进制数据，1表示输入为base64
     * @return 解密后的字符串
     */
    protected native String decodeAES(String data,String iv,String key,int type);
    
	// ===================== 3DES ========================//
    /**
     * 3DES加密方法
     * @param data 要加密的字符串
     * @param iv   矩阵向量(可为空)
     * @param key  密钥
     * @param type 0表示输出为16进制数据，1表示输出为base64
     * @return 返回加密后的16进制或base64数据
     */
    protected native String encrypt3DES(String data,String iv,String key,int type);
    
    /**
     * 3DES解密方法
     * @param data 待解密的16进制或base64数据
     * @param iv   矩阵向量(可为空)
     * @param key  密钥
     * @param type 0表示输入为16进制数据，1表示输入为base64
     * @return 解密后的字符串
     */
    protected native String decrypt3DES(String data,String iv,String key,int type);
    
    // ===================== RSA ========================//
    /**
     * encrypt RSA公钥加密
     * @param data         待加密字符串 
     * @param publicKey    公钥指数
     * @param modulus	   模数
     * @param type         0表示输出为16进制数据，1表示输出为base64
     * @return             返回16进制或base64码的字符串
     */
    
    protected native String encryptRSA(String data,String publicKey,String modulus,int type);

    /**
     * RSA私钥解密
     * @param data         待解密16进制或base64字符串
     * @param privateKey   私钥指数
     * @param modulus      模数
     * @param type         0表示输入为16进制数据，1表示输入为base64
     * @return             解密后的字符串
     */
    protected native String decryptRSA(String data,String privateKey,String modulus,int type);
    
    // ===================== Base64 ========================//
    /**
     * Base64编码
     * @param data   要编码的字符串
     * @return       base64码
     */
    protected native String encryptBase64(String data);
    
    /**
     * 解码
     * @param data  要解码的数据
     * @return      解码后的字符串
     */
    protected native String decryptBase64(String data);
}

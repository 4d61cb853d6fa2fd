/*
 * Encrypts strings with AES in CBC mode with PKCS5 padding, then turns the cipher bytes into a
 * string with ByteEncoder. encrypt uses a built-in key and encryptWithKey uses the caller's key.
 * Both go through buildKey, which fits the key to 16 bytes.
 */
package com.zalletia.util;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**AES加密算法实现*/
public class AesUtil {

	/**使用默认的密钥加密
	 * @param data 需要加密的数据
	 * @return 返回的加密数据*/
	public static String encrypt(String data)
			throws InvalidAlgorithmParameterException,
			InvalidKeyException,
			NoSuchAlgorithmException,
			BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		return encryptWithKey("YOUR_AES_KEY", data);
	}
	/**根据给定的密钥加密
	 * @param key  给定的密钥
	 * @param data 需要加密的数据
	 * @return 返回的加密数据*/
	public static String encryptWithKey(String key, String data)
			throws InvalidAlgorithmParameterException,
			InvalidKeyException,
			NoSuchAlgorithmException,
			BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

		SecretKeySpec skeySpec=buildKey(key);

		// 初始化算法，Cipher完成加密，加密器
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		// The IV bytes are the same on every call, so equal input and key always give equal
		// output; the receiver needs this same IV to decrypt.
		cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec("0102030405060708".getBytes()));

		// getBytes uses the platform default charset, so the receiver must decode with a matching
		// one.
		byte[] encrypted = cipher.doFinal(data.getBytes());
		return ByteEncoder.encode(encrypted); // 加密过的字节形成字符串
	}


	private static SecretKeySpec buildKey(String key){
		// 构建密钥的规则，其中包含具体的加密算法
		byte[] bs=key.getBytes();
		byte[] rawKey=new byte[16];
		// Copies at most 16 key bytes; a shorter key is filled out with zero bytes and a longer
		// one is cut, e.g. a 20-byte key keeps its first 16, giving AES-128.
		for(int i=0;i<bs.length && i<rawKey.length;++i){
			rawKey[i]=bs[i];
		}
		SecretKeySpec skeySpec = new SecretKeySpec(rawKey,"AES");
		return skeySpec;
	}


}

/*
 * Decrypts hex-encoded DES ciphertext. The constructor fits the key to 8 bytes and sets up a DES
 * decrypt cipher. decryptString turns the hex text into bytes, decrypts them and builds a String.
 * The no-argument constructor uses the class's built-in key.
 */
package com.zalletia.util;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class DesCipher {
	private Cipher encryptCipher = null;
	private Cipher decryptCipher = null;
	
	public static byte[] hexToBytes(String strHex)
	{
		byte[] bytes = strHex.getBytes();
		int nSize = bytes.length;
		byte[] bytesDst = new byte[nSize/2];
		// Reads two hex digits per byte, e.g. "0aFF" gives {0x0A, (byte)0xFF}; an odd length makes
		// the last two-byte read run past the end and throw, and non-hex digits throw
		// NumberFormatException.
		for(int i = 0; i<nSize; i+=2)
		{
			String strHex2 = new String(bytes, i, 2);
			int value = Integer.parseInt(strHex2, 16);
			bytesDst[i/2] = (byte)value;
		}
		
		return bytesDst;
	}
	
	public DesCipher() throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException
	{
		this(KEY);
	}

	public DesCipher(String strKey) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
		Key key = toDesKey( strKey.getBytes());//生成密匙
		//Decrypt
		decryptCipher = Cipher.getInstance("DES");
		// One cipher object is kept and reused by every decryptBytes call.
		decryptCipher.init(Cipher.DECRYPT_MODE,key);
	}
	
	private Key toDesKey(byte[] buf) {
		byte[] rawKey= new byte[8];
		// Only the first 8 key bytes count; shorter keys are padded with zero bytes.
		for(int i=0;i<buf.length && i<rawKey.length;++i){
			rawKey[i]=buf[i];
		}
		SecretKeySpec skeySpec = new SecretKeySpec(rawKey,"DES");
		return skeySpec;
	}
	public byte[] decryptBytes(byte[] bytesEncrypt) throws BadPaddingException, IllegalBlockSizeException
	{
		return decryptCipher.doFinal(bytesEncrypt);
	}
	public String decryptString(String strEncrypt) throws BadPaddingException, IllegalBlockSizeException
	{
		byte[] bytes = hexToBytes(strEncrypt);
		byte []buf=decryptBytes(bytes);
		// Decrypted bytes are decoded with the platform default charset.
		String ret = new String(buf);
		return ret; 
	}
	
	private static String KEY="YOUR_DES_KEY";
}

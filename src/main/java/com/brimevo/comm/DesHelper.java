/*
 * Encrypts and decrypts text with DES/CBC/PKCS5Padding, keyed by the first 8 characters of sign,
 * or of KtvConfig.signkey when sign is null or empty. DesMsg returns Base64 ciphertext, UnDesMsg
 * reverses it, and both log any failure and return null.
 */
package com.brimevo.comm;

import android.util.Base64;

import com.brimevo.core.KtvConfig;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
* DES encrypt and decrypt
*/
public class DesHelper {

	/**
	 * Both methods must share these 8 bytes, one DES block, for a round trip to recover the text.
	 */
	private static byte[] iv = {0x08, 0x07, 0x05, 0x06,
			0x07, 0x02, 0x07, 0x09 };

	public static String DesMsg(String msg, String sign)
	{
		if (sign == null || sign.isEmpty()) {
			sign = KtvConfig.signkey ;
		}

		String result = null;
		try {
			IvParameterSpec zeroIv = new IvParameterSpec(iv);//IV向量,跟加密算法保持一致
			// A sign shorter than 8 characters makes substring throw, so the result is null.
			SecretKeySpec key = new SecretKeySpec(sign.substring(0,8).getBytes(), "DES");//加密的KEY
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");//CBC模式
			cipher.init(Cipher.ENCRYPT_MODE,key,zeroIv);
			byte[] encryptedData = cipher.doFinal(msg.getBytes());
			result = Base64.encodeToString(encryptedData, Base64.DEFAULT);
		} catch (Exception e) {
			LogUnit.printStackTrace(e);
		}
        return result;
	}

	public static String UnDesMsg(String msg, String sign)
	{
        if (sign == null || sign.isEmpty()) {
            sign = KtvConfig.signkey;
        }

		String result = null;
		try {
			byte[] original = Base64.decode(msg,Base64.DEFAULT);
			IvParameterSpec zeroIv = new IvParameterSpec(iv);  //IV向量,跟加密算法保持一致
			SecretKeySpec key = new SecretKeySpec(sign.substring(0,8).getBytes(), "DES"); //加密的KEY
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");//CBC模式
			cipher.init(Cipher.DECRYPT_MODE, key, zeroIv);
			byte[] encryptedData = cipher.doFinal(original);
			// Decoded with the platform default charset, matching msg.getBytes() in DesMsg.
			result = new String(encryptedData);
		} catch (Exception e) {
			LogUnit.printStackTrace(e);
		}

        return result;
	}
}

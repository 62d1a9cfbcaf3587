package com.bridezo.api;

import android.util.Base64;

import com.bridezo.common.Constants;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding with the given 16-character key and the app's IV (Constants.iv).
 */
public class AESCrypt {
	private String key;

	public AESCrypt(String key) {
		this.key = key;
	}

	/** Decrypts Base64 text into the plain bytes. */
	public byte[] decrypt(String text) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		// The key's UTF-8 bytes must number 16, 24 or 32, and the IV's must number 16, or init
		// throws.
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"),
				new IvParameterSpec(Constants.iv.getBytes("UTF-8")));
		return cipher.doFinal(Base64.decode(text, Base64.DEFAULT));
	}
}

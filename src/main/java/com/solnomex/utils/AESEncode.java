/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding. The fixed key and IV are
 * taken as UTF-8 bytes of class constants, and ciphertext travels as Base64 without line breaks. A
 * fresh Cipher is built for each call, so instances hold no state.
 */
package com.solnomex.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC encryption of the credentials the login screen saves; the text is Base64.
 */
public class AESEncode {
	private static final String KEY = "ml@solnomex#2016";
	private static final String IV = "0102030405060708";

	public String encrypt(String content) throws Exception {
		byte[] out = cipher(Cipher.ENCRYPT_MODE).doFinal(content.getBytes("utf-8"));
		return Base64.encodeToString(out, Base64.NO_WRAP);
	}

	public String decrypt(String content) throws Exception {
		// Invalid Base64, a wrong length or bad padding makes this throw.
		byte[] out = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(content, Base64.NO_WRAP));
		return new String(out, "utf-8");
	}

	private static Cipher cipher(int mode) throws Exception {
		Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
		c.init(mode, new SecretKeySpec(KEY.getBytes("utf-8"), "AES"), new IvParameterSpec(IV.getBytes("utf-8")));
		return c;
	}
}

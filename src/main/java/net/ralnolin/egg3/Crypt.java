package net.ralnolin.egg3;

import android.content.Context;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

/**
 * Reads the values that older versions kept encrypted in the preferences: Base64 text of a
 * password-based cipher keyed from the package name of the context.
 */
public class Crypt {
	/**
	 * Algorithm, salt and iteration count must stay as they are, or the values older versions
	 * stored no longer decrypt.
	 */
	private static final String ALGORITHM = "PBEWithMD5AndDES";
	private static final byte[] SALT = { 0x45, 0x67, 0x67, 0x33, 0x12, 0x5c, 0x7a, 0x01 };
	private static final int ITERATIONS = 20;

	/**
	 * Throws on text it cannot decrypt, an empty one included, so callers keep their default.
	 */
	public static String decrypt(String text, Context context) throws InvalidKeyException, UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException,
	        InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
		byte[] data = Base64.decode(text, Base64.DEFAULT);
		// An empty text decodes to no bytes. It is rejected here so the caller gets an exception
		// and keeps its default, rather than a value.
		if (data.length == 0) {
			throw new IllegalBlockSizeException("nothing to decrypt");
		}
		return new String(getCipher(Cipher.DECRYPT_MODE, context).doFinal(data), "UTF-8");
	}

	/**
	 * Package-private so tests can encrypt with the same cipher. The key is the context's package
	 * name, so a context with another package name gets another key, and decryption fails.
	 */
	static Cipher getCipher(int mode, Context context) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException, InvalidAlgorithmParameterException {
		Cipher cipher = Cipher.getInstance(ALGORITHM);
		cipher.init(mode, SecretKeyFactory.getInstance(ALGORITHM).generateSecret(new PBEKeySpec(context.getPackageName().toCharArray())), new PBEParameterSpec(SALT, ITERATIONS));
		return cipher;
	}
}

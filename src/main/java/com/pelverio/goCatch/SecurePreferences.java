/*
 * Wraps a private SharedPreferences file so that values are stored AES-encrypted and
 * Base64-encoded, and entry names can be encrypted too. The constructor builds three ciphers from
 * one key derived from the given secret by SHA-256: CBC ciphers for values and an ECB cipher for
 * names. put, get and remove all pass the name through encodeKey, which must give the same output
 * every time so the entry can be found again. Cipher and encoding failures surface as the
 * unchecked SecurePreferencesException.
 */
package com.pelverio.goCatch;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SecurePreferences {

	private final Cipher encryptCipher;
	private final Cipher decryptCipher;
	/**
	 * Encrypts names only; ECB with no IV maps the same name to the same stored key every time.
	 */
	private final Cipher keyCipher;
	
	private final SharedPreferences prefs;
	private final boolean encryptKeys;

	public SecurePreferences(Context context, String name, String secureKey, boolean encryptKeys) throws SecurePreferencesException {
		try {
			encryptCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			decryptCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			keyCipher = Cipher.getInstance("AES/ECB/PKCS5Padding");

			initCiphers(secureKey);

			prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);

			this.encryptKeys = encryptKeys;
		} 
		catch (GeneralSecurityException e)  { throw new SecurePreferencesException(e); }
		catch (UnsupportedEncodingException e) { throw new SecurePreferencesException(e); }
	}

	protected void initCiphers(String secureKey) throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeyException, InvalidAlgorithmParameterException {
		IvParameterSpec ivSpec = createIv();
		SecretKeySpec secretKey = createKey(secureKey);

		// Both value ciphers share the key and IV, so decryptCipher reverses exactly what
		// encryptCipher produces.
		encryptCipher.init(Cipher.ENCRYPT_MODE, secretKey, ivSpec);
		decryptCipher.init(Cipher.DECRYPT_MODE, secretKey, ivSpec);
		keyCipher.init(Cipher.ENCRYPT_MODE, secretKey);
	}

	protected IvParameterSpec createIv() {
		String seed = "fldsjfodasjifudslfjdsaofshaufihadsf";
		// The IV is the first block-size bytes (16 for AES) of a constant seed, so it is the same
		// for every value and every run.
		byte[] ivData = new byte[encryptCipher.getBlockSize()];
		System.arraycopy(seed.getBytes(), 0, ivData, 0, encryptCipher.getBlockSize());
		return new IvParameterSpec(ivData);
	}

	protected SecretKeySpec createKey(String password) throws UnsupportedEncodingException, NoSuchAlgorithmException {
		// SHA-256 yields 32 bytes, so the key is AES-256 whatever the length of the secret.
		byte[] keyData = hashKey(password);
		return new SecretKeySpec(keyData, "AES");
	}
	
	protected byte[] hashKey(String keyHash) throws UnsupportedEncodingException, NoSuchAlgorithmException {
		MessageDigest digest;
		digest = MessageDigest.getInstance("SHA-256");
		digest.reset();
		
		return digest.digest(keyHash.getBytes("UTF-8"));
	}
	
	public void put(String key, String value) {
		
		// A null value deletes the entry instead of storing it.
		if (value == null) prefs.edit().remove(encodeKey(key)).commit();
		else putEncrypted(encodeKey(key), value);
	}
	
	public void remove(String key) {
		prefs.edit().remove(encodeKey(key)).commit();
	}

	public String get(String key) throws SecurePreferencesException {
		
		String results = null;
		// A null name or an absent entry returns null. A stored value that fails to decrypt throws
		// SecurePreferencesException.
		if (key != null && prefs.contains(encodeKey(key))) {
			String securedEncodedValue = prefs.getString(encodeKey(key), "");
			results = decrypt(securedEncodedValue);
		}
		return results;
	}

	public void clear() {
		// Removes every entry in the file, not only those written through this class.
		prefs.edit().clear().commit();
	}

	private String encodeKey(String key){
		if(encryptKeys) return encrypt(key, keyCipher);
		else return key;
	}

	private void putEncrypted(String key, String value) throws SecurePreferencesException {

		String secureValueEncoded = encrypt(value, encryptCipher);
		prefs.edit().putString(key, secureValueEncoded).commit();
	}

	protected String encrypt(String value, Cipher cipher) throws SecurePreferencesException  {

		byte[] secureValue;
		try {
			secureValue = doCipher(cipher, value.getBytes("UTF-8"));
		} 
		catch (UnsupportedEncodingException e) { throw new SecurePreferencesException(e); }

		// NO_WRAP keeps the Base64 on one line, and decrypt decodes with the same flag.
		String secureValueEncoded = Base64.encodeToString(secureValue, Base64.NO_WRAP);
		return secureValueEncoded;
	}

	protected String decrypt(final String securedEncodedValue) {
		byte[] securedValue = Base64.decode(securedEncodedValue, Base64.NO_WRAP);
		byte[] value = doCipher(decryptCipher, securedValue);
		
		try {
			return new String(value, "UTF-8");
		}
		catch (UnsupportedEncodingException e) { throw new SecurePreferencesException(e); }
	}

	private static byte[] doCipher(Cipher cipher, byte[] bth) throws SecurePreferencesException  {
		try { 
			// doFinal also resets the cipher to its initialized state, which lets the same Cipher
			// objects be reused for every call.
			return cipher.doFinal(bth); 
		}
		catch (Exception e) { throw new SecurePreferencesException(e); }
	}

	/**
	 * Unchecked, so callers of put, get and remove need not declare it.
	 */
	public static class SecurePreferencesException extends RuntimeException {
		public SecurePreferencesException(Throwable e) { super(e); }
	}
}

/*
 * Encrypts and decrypts byte arrays with AES in CBC mode and PKCS5 padding, using the key and IV
 * carried by one EncryptionKeySpec.
 */
package cn.uc.gamesdk.network.security;

import cn.uc.gamesdk.network.security.key.EncryptionKeySpec;

import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding with the key spec's key and IV.
 */
public class AesCipher {
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

	public byte[] encrypt(byte[] content, EncryptionKeySpec keySpec) throws Exception {
		return run(Cipher.ENCRYPT_MODE, content, keySpec);
	}

	public byte[] decrypt(byte[] content, KeySpec keySpec) throws Exception {
		// The key spec must be an EncryptionKeySpec, or the cast throws ClassCastException.
		return run(Cipher.DECRYPT_MODE, content, (EncryptionKeySpec) keySpec);
	}

	private byte[] run(int mode, byte[] content, EncryptionKeySpec keySpec) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(mode, new SecretKeySpec(keySpec.getKey(), "AES"), new IvParameterSpec(keySpec.getIv()));
		// Padding rounds the output up to the next 16-byte block: 20 bytes become 32, and 16 bytes
		// also become 32.
		return cipher.doFinal(content);
	}
}

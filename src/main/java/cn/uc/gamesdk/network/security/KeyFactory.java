/*
 * Draws a random 16-byte key (AES-128) and a 16-byte IV, which is the AES block size, from one
 * SecureRandom kept per factory.
 */
package cn.uc.gamesdk.network.security;

import cn.uc.gamesdk.network.security.key.EncryptionKeySpec;

import java.security.SecureRandom;

/**
 * Makes a fresh AES key and IV for one request.
 */
public class KeyFactory {
	private final SecureRandom random = new SecureRandom();

	public EncryptionKeySpec createKeySpec() {
		byte[] key = new byte[16];
		byte[] iv = new byte[16];
		random.nextBytes(key);
		random.nextBytes(iv);
		return new EncryptionKeySpec(key, iv);
	}
}

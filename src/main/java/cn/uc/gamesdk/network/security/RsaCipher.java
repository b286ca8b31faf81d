/*
 * Encrypts a short byte array with RSA PKCS#1 v1.5 padding, under the public key held
 * Base64-encoded as the key pair's primary.
 */
package cn.uc.gamesdk.network.security;

import cn.uc.gamesdk.network.security.key.SecretKeyPair;
import cn.uc.gamesdk.util.Base64Util;

import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Seals small values (a key, an IV) with the server's RSA public key.
 */
public class RsaCipher {
	private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

	public byte[] encrypt(byte[] content, SecretKeyPair keyPair) throws Exception {
		PublicKey publicKey = java.security.KeyFactory.getInstance("RSA")
				.generatePublic(new X509EncodedKeySpec(Base64Util.decode(keyPair.getPrimary())));
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, publicKey);
		// PKCS1 padding caps the content at the modulus length in bytes minus 11, which is ample
		// for a 16-byte key or IV.
		return cipher.doFinal(content);
	}
}

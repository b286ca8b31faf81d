/*
 * Declares byte-array encryption and decryption under a KeySpec, leaving the kind of key spec to
 * each implementation.
 */
package cn.uc.gamesdk.network.security;

import java.security.spec.KeySpec;

/**
 * Seals request bodies for the server and opens its answers.
 */
public interface Security {
	byte[] encrypt(byte[] content, KeySpec keySpec) throws Exception;

	byte[] decrypt(byte[] content, KeySpec keySpec) throws Exception;
}

/*
 * Carries one AES key and IV as a KeySpec; the arrays are stored and returned as given, so later
 * changes to them show through.
 */
package cn.uc.gamesdk.network.security.key;

import java.security.spec.KeySpec;

/**
 * The AES key and IV of one request.
 */
public class EncryptionKeySpec implements KeySpec {
	private final byte[] key;
	private final byte[] iv;

	public EncryptionKeySpec(byte[] key, byte[] iv) {
		this.key = key;
		this.iv = iv;
	}

	public byte[] getKey() {
		return key;
	}

	public byte[] getIv() {
		return iv;
	}
}

/*
 * Pairs the server's public key string with its version string.
 */
package cn.uc.gamesdk.network.security.key;

/**
 * The server's key material: the primary is its RSA public key, the secondary the version it
 * knows that key by.
 */
public class SecretKeyPair {
	private final String primary;
	private final String secondary;

	public SecretKeyPair(String primary, String secondary) {
		this.primary = primary;
		this.secondary = secondary;
	}

	public String getPrimary() {
		return primary;
	}

	public int getVersion() {
		// Parses the secondary on every call; a non-numeric value throws NumberFormatException.
		return Integer.parseInt(secondary);
	}
}

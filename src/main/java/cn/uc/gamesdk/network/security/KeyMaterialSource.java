/*
 * Hands out the server's RSA public key and the version string the server knows it by, from a
 * single shared instance.
 */
package cn.uc.gamesdk.network.security;

/**
 * The server's public key material. The private half stays with the server.
 */
public final class KeyMaterialSource {
	private static final KeyMaterialSource INSTANCE = new KeyMaterialSource();

	/** RSA public key, X.509, Base64. */
	private static final String PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA1mW+LPBh5DDxP6z+5NomN9hd6SV0sHxzPz9bRN4m1FbZ0gu3Y/8zi8drjLkGwzo79MAs6mhM0W5+NP+VuKDUjMnwB0/42xRVhvXB7k1sF3OCwflGn2d+2fv/Wy597iw8LOsyuGMovNHzOj4lG/mq79K6uRlGmmgu/QUfu6Aw/DkVYJuoUYjFhuSOhaT98rHDS++v9F8FXTBvIbB89+JzemdEhu7GnZRsGYBRZynuhfs8TFRbk9ojp96eNfPYdA6xHl0GVOb4Xb0D27o6Ig80OITCM7mo21hS+UpXDdsnx3kVricWHyqCW91OI4lVMWye9GonNMxUP3+OcOMtkslyqQIDAQAB";

	/** The version the server knows this key by. */
	private static final String KEY_VERSION = "1";

	public static KeyMaterialSource getInstance() {
		return INSTANCE;
	}

	/**
	 * Returns the Base64 X.509 key in the form RsaCipher decodes from a SecretKeyPair primary.
	 */
	public String getPrimaryKey() {
		return PUBLIC_KEY;
	}

	/**
	 * Must stay a plain integer string wherever it serves as a SecretKeyPair secondary, because
	 * getVersion parses it.
	 */
	public String getSecondaryKey() {
		return KEY_VERSION;
	}
}

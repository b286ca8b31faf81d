/*
 * Tests the network library under Robolectric the way a caller uses it. The route test reads the
 * bundled routes first, then writes a route.json under the app's data directory and expects it to
 * take over. The encryption tests act as the server: they unseal the AES key and IV with the
 * test's RSA private key and decrypt the data with AES/CBC, or build an answer envelope and hand
 * it to decrypt.
 */
package cn.uc.gamesdk.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.Context;
import android.util.Base64;

import cn.uc.gamesdk.SdkContext;
import cn.uc.gamesdk.network.route.Route;
import cn.uc.gamesdk.network.route.RouteConfigLoader;
import cn.uc.gamesdk.network.security.HttpSecurity;
import cn.uc.gamesdk.network.security.key.EncryptionKeySpec;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** The network library's route config and payload encryption, as a caller uses them. */
@RunWith(RobolectricTestRunner.class)
public class NetworkLibraryTest {
	/** The server's private half, kept by this test only. */
	private static final String PRIVATE_KEY = "MIIEvgIBADANBgkqhkiG9w0BAQEFAASCBKgwggSkAgEAAoIBAQDWZb4s8GHkMPE/rP7k2iY32F3pJXSwfDU/M0mB2ngQPhcSS7br/cVJp9aQiAwQOgt4eQpguDfOwf91/4C2dJAScbULC/fgPRYX6yKfAJqTf9ZJ+UscO83M+/3bYz9yNIjk9eX7Khs69bG0KxEp+pvm7ls3YSvpgQ24MW+1eKX9ZCChi2eHpIGE9T5AsN5bdvYJ10/6MdTqFB0lzCc70tU6A7SW3lonaYsDqSQmTr7I+yiMTRlZ4rZo2u4613l1ZqOiFMIL6jarfFHxfciaApZ7tALgafluDYM9RecF2luTqCMrSoMrRxPp4G3svXLvvN47wgq0hMJ/b22t8v5YzFPxSoMZFXQMkvUUQKq5a81K5EhrRc0twyzuaUkTGVlky/dHEi8mErVYMbCNP7a6y69dvxyk+gxjOESDV2yQsgdayjF0R63StmZ2mVqRgBq7n1Kys6poFCDzYo9GV5zcGm5+ERHhBD98K/o7S25d3AtFTDRRJa7xsfwvT7fnByumtWPqtUR6h5dYDR2CUbjMBNAkcfKr9+747VkC3ThCXlKLPT1LWNJGQmOp3VuN/ZFzpSPfEIseuxaV7gg+4yGFs85vQ76MrVuYCZWME06N+a+U3o5EngYAPUx5KsRm/pkyY7JkjOqr6mJWYXERPvlp5Etm/gJIxzONYjJEA+Pq3vwHonQa+n7dHewl2OKYuBDZ9v7I3/69HmjMUuGxiUd/mvlKvie2y+OIJCHZSIYUv2YUGFJKo9IfnF/Ppunuk/2RLVldyuqyKLawdFbladJfxYPrKDJUn+SlA14+XJhSqorfbS2KICXKNFLcgUbs+pPEDbMOICySOl/s1/GeK2VRliP7AmkFEC8TqPi9tHhPQVRGgVR/d6JaNoossQtK1IStI5GOwulyUOo6F92MBm+9R3Jtp+PEUDfvhxA9kXSMzkLDl0yDph/ShNpMk2WBpRtPnpxhSJvikiF9YvFDFyur3oqpEtsoL6dI7akkA7MUOE6GFiU9URd8o3ApEyu5fGwiGG3yiYoUYTCqkZA9Q2OhVfb0jBJWhHD98zpluoXIPh5doBBdmwpSxPWLFXf7Nz6SvVgLyWTLWfhnNwxl7Ca7uMzNyDGucle2iB4CQ1W5BXBXAs229iDoFiZ6IZuQHSf3nH7MbhhTdEBN9HjRByyLKNTYl0pSh9roQ0Ly09QfAsT0o8CLXTA+y6r8cRU83sShbkMYdj7OKHSKmWooO6u5BgwDnXFlvsLeQosZJcq76Ck6KIn0/IJDC8UWVwgufRp5JCrlaCDinCZC1j/yNvRuv95Jnn8BdjQRo9jSx3XFwHodSYer3khLR/w+e9pfgR/MvgEYf53jIDswPx0vTFXgn6LlIqbvEjTzDgz+Q9489uY2Tomm7MbZB2rUJqODJMKJw9AP85WnrzHOPrFrY3GyTreFC7PqATv0DwiK49lbs7ZmbCzEoTkbmx169/cJZYaAJT0NT9Alsaq6DhBwV2b/nZKApBChjGod6CJL5nAGevENY0hZ5NQxmohpG5GUt4Vf+EA9F73ndqD2SoI7csK4fjy0ZHsSI2Tao8sEwPPB";

	@Test
	public void routesFromDataDirElseAssets() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// RouteConfigLoader reads through SdkContext, so the context is set before the first
		// getRoutes.
		SdkContext.setContext(context);
		// No override file exists yet, so these routes come from the app's assets.
		List<Route> routes = RouteConfigLoader.getInstance().getRoutes();
		assertEquals("api", routes.get(0).getName());
		assertEquals("http://127.0.0.1:18765", routes.get(0).getUrl());

		// The override sits under the data directory's ucgamesdk/config, beside files rather than
		// inside it.
		File config = new File(context.getFilesDir().getParent(), "ucgamesdk/config/route.json");
		config.getParentFile().mkdirs();
		FileWriter writer = new FileWriter(config);
		writer.write("{\"route\":[{\"name\":\"pay\",\"url\":\"http://localhost:9\"},{\"name\":\"api\",\"url\":\"x\"}]}");
		writer.close();
		// Calling getRoutes again after the write picks up the file, so the loader reads it on
		// this call, not only once; order follows the JSON array, so pay comes first.
		routes = RouteConfigLoader.getInstance().getRoutes();
		assertEquals(2, routes.size());
		assertEquals("pay", routes.get(0).getName());
		assertEquals("http://localhost:9", routes.get(0).getUrl());
	}

	/**
	 * Does the server's half of the key exchange: decodes the Base64 field and decrypts it with
	 * RSA PKCS#1 v1.5 and the PKCS#8 private key.
	 */
	private static byte[] open(String sealed) throws Exception {
		Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		rsa.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA")
				.generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(PRIVATE_KEY, Base64.NO_WRAP))));
		return rsa.doFinal(Base64.decode(sealed, Base64.NO_WRAP));
	}

	/**
	 * AES/CBC with PKCS#5 padding, the mode the envelope's d field uses in both directions; mode
	 * chooses encrypt or decrypt.
	 */
	private static byte[] aes(int mode, byte[] content, byte[] key, byte[] iv) throws Exception {
		Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
		aes.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
		return aes.doFinal(content);
	}

	@Test
	public void encryptSealsKeyAndIvForServer() throws Exception {
		EncryptionKeySpec keySpec = HttpSecurity.getInstance().getKeySpec();
		// The request envelope is JSON: k and i hold the RSA-sealed key and IV, v the format
		// version, and d the Base64 AES ciphertext.
		JSONObject payload = new JSONObject(new String(HttpSecurity.getInstance().encrypt("hello".getBytes(), keySpec)));
		byte[] key = open(payload.getString("k"));
		byte[] iv = open(payload.getString("i"));
		// The unsealed key and IV equal the spec the library used, which shows both were sealed
		// with the public half of the test's key pair.
		assertArrayEquals(keySpec.getKey(), key);
		assertArrayEquals(keySpec.getIv(), iv);
		assertEquals(1, payload.getInt("v"));
		// Base64 flag 0 is DEFAULT, which also accepts line breaks inside d.
		assertEquals("hello", new String(aes(Cipher.DECRYPT_MODE, Base64.decode(payload.getString("d"), 0), key, iv)));
	}

	@Test
	public void decryptOpensEnvelopeAndRefusesOneWithoutCode() throws Exception {
		EncryptionKeySpec keySpec = HttpSecurity.getInstance().getKeySpec();
		// Builds an answer the way the server would: the plain text is encrypted with the client's
		// own key and IV, then Base64-encoded without wrapping.
		String data = Base64.encodeToString(aes(Cipher.ENCRYPT_MODE, "answer".getBytes(), keySpec.getKey(), keySpec.getIv()),
				Base64.NO_WRAP);
		// A c of 0 alongside d is the accepted shape, and decrypt returns the plain bytes.
		byte[] answer = HttpSecurity.getInstance().decrypt(("{\"c\":0,\"d\":\"" + data + "\"}").getBytes(), keySpec);
		assertEquals("answer", new String(answer));
		try {
			// The same data without c must be refused with SecurityException; opening it fails the
			// test.
			HttpSecurity.getInstance().decrypt(("{\"d\":\"" + data + "\"}").getBytes(), keySpec);
			fail("an envelope without c was opened");
		} catch (SecurityException expected) {
		}
	}
}

/*
 * Wraps request bodies in a hybrid scheme and unwraps server responses. For encrypt, the
 * EncryptionKeySpec supplies a per-request key and IV. The body is AES-encrypted under that spec,
 * while the key and IV are each RSA-encrypted under the fixed keyMaterial pair. The three Base64
 * strings and the key-material version go into one EncryptedPayload. For decrypt, the response
 * JSON must carry a code other than -1, and its "d" field is Base64-decoded and AES-decrypted with
 * the given spec.
 */
package cn.uc.gamesdk.network.security;

import android.text.TextUtils;

import cn.uc.gamesdk.util.Base64Util;
import cn.uc.gamesdk.util.JsonUtils;
import cn.uc.gamesdk.network.params.Params;
import cn.uc.gamesdk.network.security.key.EncryptionKeySpec;
import cn.uc.gamesdk.network.security.key.SecretKeyPair;

import java.security.spec.KeySpec;

import org.json.JSONObject;

public class HttpSecurity implements Security {

	private static final HttpSecurity INSTANCE = new HttpSecurity();

	private static final String TAG = "HttpSecurity";

	private KeyFactory keyFactory = new KeyFactory();

	private AesCipher aesCipher = new AesCipher();

	private RsaCipher rsaCipher = new RsaCipher();

	/**
	 * Built once from KeyMaterialSource when the singleton is created; its version is copied into
	 * every payload's "v" field.
	 */
	private SecretKeyPair keyMaterial = new SecretKeyPair(KeyMaterialSource.getInstance()
			.getPrimaryKey(), KeyMaterialSource.getInstance().getSecondaryKey());

	private HttpSecurity() {
	}

	public final static HttpSecurity getInstance() {
		return INSTANCE;
	}

	/**
	 * 加密秘钥
	 */
	private String encryptKey(EncryptionKeySpec keySpec) throws Exception {
		// 加密密钥
		byte[] encryptedKey = rsaCipher.encrypt(keySpec.getKey(), keyMaterial);
		return Base64Util.encode(encryptedKey);
	}

	/**
	 * 加密数据
	 */
	private String encryptBody(byte[] content, EncryptionKeySpec keySpec) throws Exception {
		// 加密数据
		byte[] encryptedData = aesCipher.encrypt(content, keySpec);
		return Base64Util.encode(encryptedData);
	}

	/**
	 * 加密初始变量
	 */
	private String encryptIv(EncryptionKeySpec keySpec) throws Exception {
		final byte[] encryptedIV = rsaCipher.encrypt(keySpec.getIv(), keyMaterial);
		return Base64Util.encode(encryptedIV);
	}

	public EncryptionKeySpec getKeySpec() {
		return keyFactory.createKeySpec();
	}

	@Override
	public byte[] decrypt(byte[] content, KeySpec keySpec) throws Exception {

		// 对服务器返回内容做整体拆包
		ResponseEnvelope responseEnvelope = new ResponseEnvelope(content);
		// A null, empty or unparsable body, and a JSON object without "c", all leave code at -1,
		// so each case ends here as a SecurityException.
		if (!responseEnvelope.isSuccess()) {
			throw new SecurityException("HttpSecurity 解密失败");
		}

		String data = responseEnvelope.data;
		return aesCipher.decrypt(Base64Util.decode(data), keySpec);
	}

	@Override
	public byte[] encrypt(byte[] content, KeySpec keySpec) throws Exception {

		// The RSA steps need getKey and getIv, which only EncryptionKeySpec provides, so other
		// KeySpec types are rejected before any work is done.
		if (!(keySpec instanceof EncryptionKeySpec)) {
			throw new SecurityException("加密失败，keyspec错误");
		}

		EncryptionKeySpec encryptionKeySpec = (EncryptionKeySpec) keySpec;

		// 秘钥
		final String encodedKey = encryptKey(encryptionKeySpec);
		// 加密内容
		final String encodedData = encryptBody(content, encryptionKeySpec);
		// 初始变量
		final String encodedVector = encryptIv(encryptionKeySpec);

		EncryptedPayload encryptedPayload = new EncryptedPayload();
		encryptedPayload.data = encodedData;
		encryptedPayload.key = encodedKey;
		encryptedPayload.iv = encodedVector;
		encryptedPayload.version = keyMaterial.getVersion();

		// getBytes uses the platform default charset, and the text comes from Params.toJsonObject
		// over the annotated fields.
		return encryptedPayload.toString().getBytes();
	}

	/**
	 * 加密请求体
	 */
	private static class EncryptedPayload extends Params {
		// 加密内容
		@Key("d")
		String data;
		// 加密密钥
		@Key("k")
		String key;
		// 加密变量
		@Key("i")
		String iv;
		// 密钥版本
		@Key("v")
		int version;

		@Override
		public String toString() {
			return this.toJsonObject().toString();
		}
	}

	/**
	 * 服务端响应
	 */
	private static class ResponseEnvelope extends Params {
		// 服务端返回结果
		@Key("c")
		int code = -1;
		// 数据
		@Key("d")
		String data = "";

		public ResponseEnvelope(String content) {
			// 把返回的内容封装成一个数据类
			if (!TextUtils.isEmpty(content)) {
				JSONObject jsonObject = JsonUtils.parseObject(content);
				if (jsonObject != null) {
					// These defaults match the field initializers, so a partial JSON object
					// behaves like a missing one for isSuccess.
					code = jsonObject.optInt("c", -1);
					data = jsonObject.optString("d", "");
				}
			}
		}

		public ResponseEnvelope(byte[] content) {
			this(new String(content));
		}

		public boolean isSuccess() {
			return code != -1;
		}
	}
}

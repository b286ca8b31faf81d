/*
 * Static helpers for hashing, AES text encryption and reading package data. md5Hex and md5HexBytes
 * both render an MD5 digest as 32 hex digits, the first in uppercase and the second in lowercase,
 * and getSignatureMd5 feeds the first signing certificate through md5HexBytes. aesEncrypt and
 * aesDecrypt are inverses: encrypt returns Base64 of AES/ECB/PKCS5Padding output and decrypt
 * expects that Base64 form, both using the password's raw bytes as the key. getSdkTag and
 * getPlatformName assemble fixed strings.
 */
package com.selvivio.utility;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import com.selvivio.ex.ExUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class CryptoUtils {

	/**
	 * @return 渠道Tag
	 */
	public static String getSdkTag() {
		String value = getPlatformName();
		value = value + "SDK".toLowerCase(Locale.getDefault());
		return value;
	}

	public static String getSignatureMd5(Context context) {
		String signatureStr = "";
		PackageManager packageManager = context.getPackageManager();
		try {
			PackageInfo pi = packageManager.getPackageInfo(
					context.getPackageName(), PackageManager.GET_SIGNATURES);
			// Only the first signature is hashed; if the package lookup fails the method returns
			// an empty string.
			Signature signature = pi.signatures[0];

			signatureStr = md5HexBytes(signature.toByteArray());
		} catch (PackageManager.NameNotFoundException ne) {
			ne.printStackTrace();
		}
		return signatureStr;
	}

	public static String md5Hex(String srcString) {
		char HEX_DIGITS[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8',
				'9', 'A', 'B', 'C', 'D', 'E', 'F' };

		try {
			// getBytes uses the platform default charset, so the digest of non-ASCII text depends
			// on it.
			byte[] strTemp = srcString.getBytes();
			MessageDigest mdTemp = MessageDigest.getInstance("MD5");
			mdTemp.update(strTemp);

			byte[] md = mdTemp.digest();
			int j = md.length;
			char str[] = new char[j * 2];
			int k = 0;

			for (int i = 0; i < j; i++) {
				byte b = md[i];
				// Each byte yields two digits, high nibble first, so 0x3C gives '3' then 'C'; the
				// & 0xf drops the sign bits that a negative byte carries into the shift.
				str[k++] = HEX_DIGITS[b >>> 4 & 0xf];
				str[k++] = HEX_DIGITS[b & 0xf];
			}
			return new String(str);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	@SuppressLint("TrulyRandom")
	public static String aesEncrypt(String content, String password) {
		byte[] result = null;
		try {
			// The key is the password's raw bytes, so their length must be 16, 24 or 32 for AES or
			// init throws.
			SecretKeySpec key = new SecretKeySpec(password.getBytes(), "AES");
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");// 创建密码器
			cipher.init(Cipher.ENCRYPT_MODE, key);// 初始化
			result = cipher.doFinal(content.getBytes());
		} catch (Exception e) {
			System.out.println(e.toString());
		}
		return Base64.encodeToString(result, Base64.DEFAULT);
	}

	private static String md5HexBytes(byte[] srcBytes) {
		MessageDigest digester;
		StringBuffer buffer = new StringBuffer();
		try {
			digester = MessageDigest.getInstance("MD5");
			digester.reset();
			digester.update(srcBytes);
			byte[] digest = digester.digest();

			for (int i = 0; i < digest.length; i++) {
				// Pads single-digit values with a leading zero, so 0x0A becomes "0a" and every
				// byte takes two characters.
				if (Integer.toHexString(0xFF & digest[i]).length() == 1) {
					buffer.append("0").append(
							Integer.toHexString(0xFF & digest[i]));
				} else {
					buffer.append(Integer.toHexString(0xFF & digest[i]));
				}
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return buffer.toString();
	}

	public static String getPlatformName() {
		String key = "QU" + "IC";
		key = key.toLowerCase(Locale.getDefault());
		return key
				+ "SDK".substring("SDK".length() - 1, "SDK".length())
						.toLowerCase(Locale.getDefault());
	}
	
	public static String getAppLabel(Context context) {
		String appName = "";
		try {
			PackageManager packageManager = context.getApplicationContext().getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(
            		context.getPackageName(), 0);
            // Falls back to an empty string when the package cannot be found.
            appName = (String) packageManager.getApplicationLabel(applicationInfo);
		} catch (PackageManager.NameNotFoundException e) {
		}
		return appName;
	}
	
	public static String aesDecrypt(String content, String password) {
		byte[] result = null;
		try {
			SecretKeySpec key = new SecretKeySpec(password.getBytes(), "AES");
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");// 创建密码器
			cipher.init(Cipher.DECRYPT_MODE, key);// 初始化
			// Any failure, such as a wrong key or malformed Base64, is logged and yields an empty
			// string rather than an exception.
			result = cipher.doFinal(Base64.decode(content, Base64.DEFAULT));
		} catch (Exception e) {
			ExUtils.printThrowableInfo(e);
			return "";
		}
		return new String(result);
	} 
}

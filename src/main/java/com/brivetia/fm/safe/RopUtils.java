/*
 * Builds a request signature from a parameter map and a shared secret. It reads the map without
 * changing it and returns only the hex digest.
 */
package com.brivetia.fm.safe;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * ROP 签名：参数名升序，拼成 secret + 名1值1 + 名2值2 + ... + secret，取 UTF-8 的 SHA1，转大写十六进制。
 * null 值不参与签名（发送时也不带它）。
 */
public class RopUtils {

	public static String sign(Map<String, String> params, String secret) {
		List<String> keys = new ArrayList<String>(params.keySet());
		// Natural String order is case-sensitive, so "Zone" sorts before "app".
		Collections.sort(keys);
		StringBuilder sb = new StringBuilder(secret);
		for (String key : keys) {
			String value = params.get(key);
			if (value != null) {
				sb.append(key).append(value);
			}
		}
		sb.append(secret);
		try {
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(sb.toString().getBytes(Charset.forName("UTF-8")));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// Each byte becomes exactly two uppercase hex digits, so the 20-byte SHA-1 digest
				// gives 40 characters.
				hex.append(String.format("%02X", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}

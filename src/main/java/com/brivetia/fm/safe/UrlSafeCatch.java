/*
 * Builds signed request parameters for the remote API. catchMapUrl returns the caller's parameters
 * plus common fields (appKey, v, messageFormat, locale, method) and a sign computed by RopUtils
 * over all of them. catchGetUrl computes the same sign, then builds a GET query string on top of
 * getFixUrl, which starts with the root URL and the same common fields. For null parameters,
 * catchMapUrl returns null and catchGetUrl returns an empty string.
 */
package com.brivetia.fm.safe;

import com.brivetia.fm.manager.URLManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class UrlSafeCatch {
	final static String  APPK_VALUE = "00001";
	final static String  SIGN_SECRET = "YOUR_SIGN_SECRET";
	
	/**
	 * 将MAP中的内容与默认的方法名,一起签名转换成MAP返回
	 * @param parmas 请求参数
	 * @param functionName 默认的方法名
	 * @return 返回包含method、sign以及map中原有内容的MAP
	 */
	public static Map<String, String> catchMapUrl(Map<String, String> parmas,String functionName){
		Map<String, String> ss = null;
		if(parmas == null) return ss;
		// Works on a copy, so the caller's map is left as it was; any caller key that matches a
		// common field is overwritten by the fixed value.
		ss = new HashMap<String,String>(parmas);
		ss.put("appKey", APPK_VALUE);
		ss.put("v", "1.0");
		ss.put("messageFormat", "json");
		ss.put("locale", "zh_CN");
		ss.put("method", functionName);
		// The sign covers every entry put so far, so all fields must be in the map before this
		// call, and "sign" itself stays out of the signed set.
		String sing = RopUtils.sign(ss, SIGN_SECRET); //sign签名
		ss.put("sign", sing);
		ss.put("method", functionName);
		return ss;
	}
	
	/**
	 * 将MAP中的内容与默认的方法名,一起签名转换成URL
	 * @param parmas 请求参数
	 * @param functionName 默认的方法名
	 * @return 返回url地址
	 */
	public static String catchGetUrl(Map<String, String> parmas,String functionName){
		String ss = "";
		if(parmas == null) return ss;
		Map<String, String> ms = new HashMap<String,String>(parmas);
		ms.put("appKey", APPK_VALUE);
		ms.put("v", "1.0");
		ms.put("messageFormat", "json");
		ms.put("locale", "zh_CN");
		ms.put("method", functionName);
		// The signed map must hold exactly the pairs written into the URL; the common fields come
		// from getFixUrl and must keep the same values as here.
		String sing = RopUtils.sign(ms, SIGN_SECRET); //sign签名
		
		StringBuilder buff = getFixUrl();
		buff.append("method").append('=').append(functionName).append('&');
		buff.append("sign").append('=').append(sing).append('&');
		// Values are URL-encoded, so the server reads back the values that were signed.
		try {
			// Iterates the caller's parameters rather than ms, because method, sign and the common
			// fields are already in the buffer.
			for (String key : parmas.keySet()) {
				buff.append(key).append('=').append(URLEncoder.encode(parmas.get(key), "UTF-8")).append('&');
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		// Drops the trailing '&'; the sign pair is always appended, so the last character is
		// always an '&'.
		buff.deleteCharAt(buff.length()-1);
		return buff.toString();
	}

	/**
	 * 返回默认的Url地址
	 * @return 带有公共参数的Url
	 */
	static StringBuilder getFixUrl() {
		StringBuilder buff = new StringBuilder();
		// The query starts after the root URL from URLManager; every pair ends with '&', so
		// callers simply keep appending.
		buff.append(URLManager.getInstance().getURL_ROOT()).append("?");
		buff.append("appKey").append('=').append(APPK_VALUE).append('&');
		buff.append("v").append('=').append("1.0").append('&');
		buff.append("messageFormat").append('=').append("json").append('&');
		buff.append("locale").append('=').append("zh_CN").append('&');
		return buff;
	}
}

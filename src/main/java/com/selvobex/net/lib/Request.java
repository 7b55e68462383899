/*
 * Describes one request: a URL, an optional form map and an optional listener. getType derives the
 * method from whether a map is set. http hands the request to the shared HttpEngine's pool, with
 * or without a delay. Builder collects the parts and also stores the built Request in the request
 * field it inherits from RequestBuilder.
 */
package com.selvobex.net.lib;

import java.util.Map;

/**
 * 一次 http 请求。设置了 map 的请求把 map 作为表单 POST 到 url；没有 map 的请求 GET 整个 url。
 */
public class Request {

	private final String url;
	private final Map<String, String> map;
	private final HttpResponseListener listener;

	Request(String url, Map<String, String> map, HttpResponseListener listener) {
		this.url = url;
		this.map = map;
		this.listener = listener;
	}

	public String getUrl() {
		return url;
	}

	public Map<String, String> getMap() {
		return map;
	}

	public HttpResponseListener getListener() {
		return listener;
	}

	public Type getType() {
		// An empty but non-null map still makes a POST, with an empty form body.
		return map == null ? Type.GET : Type.POST;
	}

	/** 发送请求，结果在主线程回调 */
	public void http() {
		HttpEngine.getEngine().request(this);
	}

	/** 延迟 delay 毫秒后发送 */
	public void http(long delay) {
		HttpEngine.getEngine().request(this, delay);
	}

	public static class Builder extends RequestBuilder {

		private final String url;
		private Map<String, String> map;
		private HttpResponseListener listener;

		public Builder(String url) {
			this.url = url;
		}

		public Builder setMap(Map<String, String> map) {
			this.map = map;
			return this;
		}

		public Builder setListener(HttpResponseListener listener) {
			this.listener = listener;
			return this;
		}

		public Request build() {
			// Each call makes a new Request and overwrites the inherited request field with it.
			request = new Request(url, map, listener);
			return request;
		}
	}
}

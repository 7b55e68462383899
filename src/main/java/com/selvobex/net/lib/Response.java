package com.selvobex.net.lib;

/**
 * 一次请求的结果：mode 为该请求的 onJson 返回的对象，可能为 null。
 */
public class Response<T> {

	private final T mode;

	public Response(T mode) {
		this.mode = mode;
	}

	public T getMode() {
		return mode;
	}
}

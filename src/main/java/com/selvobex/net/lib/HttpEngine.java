/*
 * Runs Request objects on a scheduled pool of four threads over HttpURLConnection, either at once
 * or after a delay. A request with a map is sent as a UTF-8 form POST; one without is sent as a
 * GET. A non-2xx status or any exception becomes onFailure with the status, or -1 when no status
 * was read. A 2xx body goes through onJson and is wrapped in a Response. getEngine returns one
 * process-wide instance that destroy resets, so the next getEngine builds a fresh engine.
 */
package com.selvobex.net.lib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 在线程池中发送请求，回调 onJson、onSuccess（onJson 返回 null 时也调用）或 onFailure，都在主线程。
 * 没有监听的请求照常发送，结果丢弃。
 */
public class HttpEngine implements HttpSubject {

	/**
	 * Created lazily by getEngine and set back to null by destroy.
	 */
	private static HttpEngine engine;

	private ScheduledExecutorService pool;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private int timeout = 10000;
	/**
	 * volatile so the value written by destroy is seen by the callbacks that run on the main
	 * thread.
	 */
	private volatile boolean destroyed;

	public static HttpEngine getEngine() {
		// Double-checked creation: the check inside the lock stops two threads from each building
		// an engine.
		if (engine == null) {
			synchronized (HttpEngine.class) {
				if (engine == null) {
					engine = new HttpEngine();
				}
			}
		}
		return engine;
	}

	/**
	 * @param timeout 连接和读取的超时，毫秒
	 */
	public void init(Context context, int timeout) {
		// Only the timeout is kept. Each later execute applies it to connect and read separately,
		// so 10000 allows up to 10 s for each.
		this.timeout = timeout;
	}

	/**
	 * Built on first use, and rebuilt if destroy has set it to null.
	 */
	private synchronized ScheduledExecutorService pool() {
		if (pool == null) {
			pool = Executors.newScheduledThreadPool(4);
		}
		return pool;
	}

	@Override
	public void request(Request request) {
		request(request, 0);
	}

	/**
	 * Package-private so Request.http(delay) can schedule with a delay; delay 0 runs as soon as a
	 * pool thread is free.
	 */
	void request(final Request request, long delay) {
		pool().schedule(new Runnable() {
			@Override
			public void run() {
				execute(request);
			}
		}, delay, TimeUnit.MILLISECONDS);
	}

	private void execute(final Request request) {
		final HttpResponseListener listener = request.getListener();
		HttpURLConnection conn = null;
		// -1 stays when the failure comes before a status was read, such as a malformed URL or a
		// refused connection.
		int code = -1;
		try {
			conn = (HttpURLConnection) new URL(request.getUrl()).openConnection();
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			if (request.getType() == Type.POST) {
				// The body is encoded as UTF-8 to match the charset named in the Content-Type
				// header.
				byte[] body = form(request.getMap()).getBytes("UTF-8");
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			}
			// For a GET this is the call that sends the request; for a POST it waits for the reply
			// after the body has been written.
			code = conn.getResponseCode();
			// Integer division groups codes by hundreds, so 200 to 299 pass while 304 or 404 fail.
			// The error body is put into the exception message that onFailure receives.
			if (code / 100 != 2) {
				throw new IOException("HTTP " + code + ": " + read(conn.getErrorStream()));
			}
			// The body is read fully on the pool thread, so the main thread only has to run onJson
			// on the text.
			final String json = read(conn.getInputStream());
			post(new Runnable() {
				@Override
				public void run() {
					if (listener != null) {
						Object mode = listener.onJson(json);
						// onJson runs first on the main thread, and whatever it returns, null
						// included, becomes the Response's mode.
						listener.onSuccess(new Response<Object>(mode));
					}
				}
			});
		} catch (final Exception e) {
			// Copied to a final local so the posted Runnable can read it.
			final int status = code;
			post(new Runnable() {
				@Override
				public void run() {
					if (listener != null) {
						listener.onFailure(status, e.getMessage(), e);
					}
				}
			});
		} finally {
			// disconnect runs on every path, after the callback is posted; the posted code uses
			// only the text already read.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private void post(final Runnable r) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Checked when the callback runs rather than when it is posted, so results already
				// queued before destroy are also dropped.
				if (!destroyed) {
					r.run();
				}
			}
		});
	}

	/** 表单编码，值为 null 的参数不发送（签名时同样跳过） */
	private static String form(Map<String, String> map) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : map.entrySet()) {
			// Entries with null values are skipped without leaving a stray &. Example: a=1,
			// b=null, c="x y" in map order gives a=1&c=x+y.
			if (e.getValue() == null) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
		}
		return sb.toString();
	}

	private static String read(InputStream in) throws IOException {
		// A missing error stream gives an empty message instead of a second failure.
		if (in == null) {
			return "";
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buff = new byte[4096];
		int len;
		while ((len = in.read(buff)) != -1) {
			out.write(buff, 0, len);
		}
		in.close();
		// The whole body is collected as bytes and decoded once, so a multi-byte UTF-8 character
		// split across two 4096-byte reads stays intact.
		return out.toString("UTF-8");
	}

	/** 停止线程池，丢弃未发送的请求和尚未回调的结果 */
	public void destroy() {
		// destroyed is set first, so callbacks already posted are discarded. shutdownNow
		// interrupts running requests and drops scheduled ones, delayed ones included. A new
		// engine from getEngine starts with destroyed false.
		destroyed = true;
		if (pool != null) {
			pool.shutdownNow();
		}
		pool = null;
		engine = null;
	}
}

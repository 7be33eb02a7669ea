/*
 * Small working stand-in for afinal's FinalHttp (net.tsz.afinal), written for this project.
 * Sends GET and POST requests with HttpURLConnection on a background thread and reports to the
 * AjaxCallBack on the main thread: onLoading, then onSuccess(body as a UTF-8 String) for a
 * status below 300, or onFailure(error, errorNo, strMsg).
 */
package net.tsz.afinal;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.apache.http.HttpEntity;
import org.apache.http.client.HttpResponseException;

import android.os.Handler;
import android.os.Looper;

public class FinalHttp {
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "FinalHttp");
			t.setDaemon(true);
			return t;
		}
	});
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private int timeout = 10 * 1000;

	/** Connect and read timeout, in milliseconds. */
	public void configTimeout(int timeout) {
		this.timeout = timeout;
	}

	public void get(String url, AjaxCallBack<? extends Object> callBack) {
		get(url, null, callBack);
	}

	/** Requests url + "?" + the params, form-urlencoded. */
	public void get(String url, AjaxParams params, AjaxCallBack<? extends Object> callBack) {
		String fullUrl = params == null ? url : url + "?" + params.getParamString();
		send("GET", fullUrl, null, callBack);
	}

	public void post(String url, AjaxCallBack<? extends Object> callBack) {
		post(url, null, callBack);
	}

	/** Posts the params as a form, or multipart/form-data when a file was put; null sends no body. */
	public void post(String url, AjaxParams params, AjaxCallBack<? extends Object> callBack) {
		send("POST", url, params == null ? null : params.getEntity(), callBack);
	}

	@SuppressWarnings("unchecked")
	private void send(final String method, final String url, final HttpEntity entity,
			AjaxCallBack<? extends Object> cb) {
		final AjaxCallBack<Object> callBack = (AjaxCallBack<Object>) cb;
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// afinal's callbacks also have an onStart, which afinal calls before the
					// request begins; this stub has no onStart, so the first callback a caller
					// gets is onLoading or onFailure.
					request(method, url, entity, callBack);
				} catch (UnknownHostException e) {
					failure(callBack, e, 0, "unknownHostException：can't resolve host");
				} catch (IOException e) {
					failure(callBack, e, 0, e.getMessage());
				} catch (RuntimeException e) {
					failure(callBack, e, 0, e.getMessage());
				}
			}
		});
	}

	private void request(String method, String url, HttpEntity entity,
			final AjaxCallBack<Object> callBack) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			conn.setUseCaches(false);
			conn.setRequestMethod(method);
			if (entity != null) {
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				entity.writeTo(body);
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", entity.getContentType().getValue());
				conn.setFixedLengthStreamingMode(body.size());
				OutputStream out = conn.getOutputStream();
				body.writeTo(out);
				out.close();
			}
			int code = conn.getResponseCode();
			if (code >= 300) {
				failure(callBack, new HttpResponseException(code, conn.getResponseMessage()), code,
						"response status error code:" + code);
				return;
			}
			final long count = conn.getContentLengthLong();
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			InputStream in = conn.getInputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				data.write(buf, 0, n);
			}
			in.close();
			final long current = data.size();
			final String result = new String(data.toByteArray(), "UTF-8");
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					callBack.onLoading(count < 0 ? current : count, current);
					callBack.onSuccess(result);
				}
			});
		} finally {
			conn.disconnect();
		}
	}

	private void failure(final AjaxCallBack<Object> callBack, final Throwable t, final int errorNo,
			final String strMsg) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onFailure(t, errorNo, strMsg);
			}
		});
	}
}

/*
 * Offers two styles of HTTP call. httpGetRequest and httpPostRequest run through FinalHttp
 * callbacks and report to a Handler with Message what 100, carrying "state", "url" and, on
 * success, "req_result". doGet, post, postHeader and doGetHeader block the caller. Each builds its
 * own Apache client with a 10 s connect timeout and a 15 s socket timeout, shuts it down in
 * finally, and returns the body or null. The private multipart helpers share the BOUNDARY
 * constant.
 */
package com.caldarex.goodteacher.utils;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HttpReq {
	/**
	 * Shared by both async methods and replaced on each call, so only the most recent client is
	 * kept here.
	 */
	private static FinalHttp fp = null;
	/**
	 * The same value goes into the Content-Type header in connectionConfig and into the part
	 * separators in uploadText; the two must match for a multipart body to parse.
	 */
	private static final String BOUNDARY = "---------------------------123821742118716"; // 边界标识
	/**
	 * 发送网络请求(GET请求,带参数)
	 * 
	 * @param url
	 *            网址
	 * @param map
	 *            下载数据参数
	 * @param handler
	 * @param mContext
	 *            上下文
	 */
	public static void httpGetRequest(final String url,
			Map<String, String> map, final Handler handler,
			final Context mContext) {
		// With a null map no request is sent and no Message is posted, so the Handler never hears
		// back.
		if (map != null) {
			fp = new FinalHttp();
			fp.configTimeout(10000);
			final AjaxParams params = new AjaxParams();
			Set<String> keySet = map.keySet();
			for (String key : keySet) {
				params.put(key, map.get(key));
			}
			fp.get(url, params, new AjaxCallBack<Object>() {

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					// Failure messages have no "req_result", so receivers must check "state"
					// before reading it; "url" tells which request answered.
					Message msg = new Message();
					msg.what = 100;
					Bundle bundle = new Bundle();
					bundle.putString("url", url);
					bundle.putString("state", "error");
					Log.d("ddd", "GET请求出错" + strMsg);
					msg.setData(bundle);
					handler.sendMessage(msg);
					super.onFailure(t, errorNo, strMsg);
				}

				@Override
				public void onSuccess(Object t) {
					Message msg = new Message();
					msg.what = 100;
					Bundle bundle = new Bundle();
					bundle.putString("state", "success");
					bundle.putString("url", url);
					// The response object is converted with toString and trimmed before it is
					// handed on.
					bundle.putString("req_result", t.toString().trim());
					msg.setData(bundle);
					handler.sendMessage(msg);
					super.onSuccess(t);
				}
			});
		}

	}

	/**
	 * 发送网络请求(POST请求,带参数)
	 * 
	 * @param url
	 *            网址
	 * @param map
	 *            下载数据参数
	 * @param handler
	 * @param mContext
	 *            上下文
	 */
	public static void httpPostRequest(final String url,
			Map<String, String> map, final Handler handler,
			final Context mContext) {
		// Unlike the GET variant there is no null check; a null map throws at keySet.
		fp = new FinalHttp();
		fp.configTimeout(10000);
		AjaxParams params = new AjaxParams();
		Set<String> keySet = map.keySet();
		for (String key : keySet) {
			// Values under "photo" or "image" are read as file paths and sent as file parts. A
			// missing file is only printed, and the request still goes out without that key.
			if (key.equals("photo") || key.equals("image")) {
				try {
					params.put(key, new File(map.get(key)));
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			} else {
				params.put(key, map.get(key));
			}
		}
		fp.post(url, params, new AjaxCallBack<Object>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Message msg = new Message();
				msg.what = 100;
				Bundle bundle = new Bundle();
				bundle.putString("state", "error");
				bundle.putString("url", url);
				Log.d("ddd", "post请求出错" + strMsg + "//" + url);
				msg.setData(bundle);
				handler.sendMessage(msg);
				super.onFailure(t, errorNo, strMsg);
			}

			@Override
			public void onSuccess(Object t) {
				Message msg = new Message();
				msg.what = 100;
				Bundle bundle = new Bundle();
				bundle.putString("state", "success");
				bundle.putString("url", url);
				bundle.putString("req_result", t.toString().trim());
				Log.i("iii", "post请求成功" + t.toString().trim());
				msg.setData(bundle);
				handler.sendMessage(msg);
				super.onSuccess(t);
			}
		});

	}

	/**
	 * 文件上传连接设置
	 */
	@SuppressWarnings("unused")
	private static void connectionConfig(HttpURLConnection conn)
			throws ProtocolException {
		// Connect timeout is 5 s, and the read timeout is 30 s to allow for slow upload responses.
		conn.setConnectTimeout(5 * 1000);
		conn.setReadTimeout(30 * 1000); // 读取超时
		conn.setDoOutput(true); // 允许输出
		conn.setDoInput(true);
		conn.setUseCaches(false); // 不允许使用缓存
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Connection", "Keep-Alive"); // 维持长连接
		conn.setRequestProperty("User-Agent",
				"Mozilla/5.0 (Windows; U; Windows NT 6.1; zh-CN; rv:1.9.2.6)");
		conn.setRequestProperty("Content-Type",
				"multipart/form-data; boundary=" + BOUNDARY);
	}

	/**
	 * 返回读取的数据
	 * 
	 * @throws IOException
	 */
	@SuppressWarnings("unused")
	private static StringBuffer returnReadData(HttpURLConnection conn)
			throws IOException {
		// Each line read gets "\n" appended, so non-empty output always ends with a newline.
		// Without a charset the reader decodes with the platform default.
		StringBuffer strBuf = new StringBuffer();
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				conn.getInputStream()));
		String line = null;
		while ((line = reader.readLine()) != null) {
			strBuf.append(line).append("\n");
		}
		reader.close();
		return strBuf;
	}

	/**
	 * 封装文本
	 * 
	 * @throws IOException
	 */
	@SuppressWarnings("unused")
	private static void uploadText(Map<String, String> textMap, OutputStream out)
			throws IOException {
		if (textMap != null) {
			StringBuffer strBuf = new StringBuffer();
			Iterator<Map.Entry<String, String>> iter = textMap.entrySet()
					.iterator();
			while (iter.hasNext()) {
				Map.Entry<String, String> entry = iter.next();
				String inputName = entry.getKey();
				String inputValue = entry.getValue();
				// Entries with null values produce no part at all.
				if (inputValue == null) {
					continue;
				}
				// Each part is CRLF, "--" plus the boundary, CRLF, the disposition header, a blank
				// line and then the value. The closing "--boundary--" line is not written here.
				strBuf.append("\r\n").append("--").append(BOUNDARY)
						.append("\r\n");
				strBuf.append("Content-Disposition: form-data; name=\""
						+ inputName + "\"\r\n\r\n");
				strBuf.append(inputValue);
			}
			// getBytes with no argument encodes in the platform default charset.
			out.write(strBuf.toString().getBytes());
		}
	}

	/**
	 * Returns the trimmed body only for status 200; any other status or any exception yields null.
	 */
	public static String doGet(String url) {
		String strResult = null;

		HttpParams httpParams = new BasicHttpParams();
		// 设置连接超时和 Socket 超时
		HttpConnectionParams.setSoTimeout(httpParams, 15000);
		HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
		DefaultHttpClient client = new DefaultHttpClient(httpParams);
		HttpGet httpGet = new HttpGet(url);

		// 发送网络请求
		try {
			HttpResponse httpResponse = client.execute(httpGet);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				strResult = EntityUtils.toString(httpResponse.getEntity())
						.trim();
			}
		} catch (Exception e) {
		} finally {
			client.getConnectionManager().shutdown();
		}
		return strResult;
	}

	/**
	 * Sends the params as a UTF-8 form body and returns the response text, or null on any
	 * exception. BasicResponseHandler throws for status 300 and above, so those responses end up
	 * as null too.
	 */
	public static String post(String url, Map<String, String> params) {
		HttpParams httpParams = new BasicHttpParams();
		// 设置连接超时和 Socket 超时
		HttpConnectionParams.setSoTimeout(httpParams, 15000);
		HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
		HttpClient httpclient = new DefaultHttpClient(httpParams);
		System.out.println("Post->" + url);
		System.out.println("PostParams->" + params);
		try {
			HttpPost httppost = new HttpPost(url);
			// Asks the server to close the connection after this one exchange.
			httppost.addHeader("Connection", "close");

			List<NameValuePair> nvps = new ArrayList<NameValuePair>();

			Set<String> keySet = params.keySet();

			for (Iterator<String> iterator = keySet.iterator(); iterator
					.hasNext();) {
				String key = iterator.next();
				nvps.add(new BasicNameValuePair(key, params.get(key)));
			}

			httppost.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			return httpclient.execute(httppost, responseHandler);
		} catch (Exception e) {
			return null;
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
	}

	/**
	 * 带七牛鉴权头的POST请求
	 * 
	 * @param url
	 * @param params
	 * @param tokey
	 * @return
	 */
	public static String postHeader(String url, Map<String, String> params,
			String tokey) {
		// Builds the same form POST as post(), adding an Authorization header built from tokey and
		// a fixed Host header.
		HttpParams httpParams = new BasicHttpParams();
		// 设置连接超时和 Socket 超时
		HttpConnectionParams.setSoTimeout(httpParams, 15000);
		HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
		HttpClient httpclient = new DefaultHttpClient(httpParams);

		System.out.println("Post->" + url);
		System.out.println("PostParams->" + params);
		try {
			String responseBody = null;
			try {
				HttpPost httppost = new HttpPost(url);
				// The token is wrapped in literal angle brackets inside the header value, as in
				// "QBox <abc>".
				httppost.addHeader("Authorization", "QBox <" + tokey + ">");
				httppost.addHeader("Content-Type",
						"application/x-www-form-urlencoded");
				// The Host header is fixed to this value whatever host the url names.
				httppost.addHeader("Host", "api.qiniu.com");
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();

				Set<String> keySet = params.keySet();
				for (String key : keySet) {
					nvps.add(new BasicNameValuePair(key, params.get(key)));
				}

				httppost.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
				ResponseHandler<String> responseHandler = new BasicResponseHandler();
				responseBody = httpclient.execute(httppost, responseHandler);
				Log.d("eee", "请求返回结果" + responseBody + "路径" + url);
			} catch (Exception e) {
				Log.d("eee", "请求出错" + e + "路径" + url);
			}
			return responseBody;
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
	}
	/**
	 * Sends a GET with the same Authorization, Content-Type and Host headers as postHeader.
	 */
	public static String doGetHeader(String url,String key) {
		String strResult = null;

		HttpParams httpParams = new BasicHttpParams();
		// 设置连接超时和 Socket 超时
		HttpConnectionParams.setSoTimeout(httpParams, 15000);
		HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
		DefaultHttpClient client = new DefaultHttpClient(httpParams);
		HttpGet httpGet = new HttpGet(url);
		httpGet.setHeader("Authorization", "QBox <"+key+">");
		httpGet.setHeader("Content-Type", "application/x-www-form-urlencoded");
		httpGet.setHeader("Host", "api.qiniu.com");
		
		// 发送网络请求
		try {
			HttpResponse httpResponse = client.execute(httpGet);
				// No status check is made, so the trimmed body of an error response is returned as
				// well; null comes back only on an exception.
				strResult = EntityUtils.toString(httpResponse.getEntity())
						.trim();
				Log.d("eee", "请求返回结果" + strResult + "路径" + url);
		} catch (Exception e) {
			Log.d("eee", "请求出错" + e + "路径" + url);
		} finally {
			client.getConnectionManager().shutdown();
		}
		return strResult;
	}

}

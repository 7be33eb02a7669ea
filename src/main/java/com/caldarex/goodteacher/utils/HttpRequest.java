/*
 * Wraps one FinalHttp request. Construct it with a type, URL, request name and parameters, then
 * set the listener and, for POST_FILE, the file params before calling runRequest. runRequest
 * dispatches on requestType to a GET, a form POST or a multipart upload. Every callback reports to
 * the listener with the trimmed body, the request name and the URL, or with the error message and
 * URL. The listener must be set before any response arrives, since the callbacks call it without a
 * null check.
 */
package com.caldarex.goodteacher.utils;

import android.util.Log;

import com.caldarex.goodteacher.callBack.OnHttpRequestListener;

import java.util.Map;
import java.util.Set;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class HttpRequest {
	private String requestType = null;                                           //请求方式 GET POST POST_FILE
	private  String url = null;                                                  //请求地址
	private String requestName = null;                                            //请求名称
	private Map<String, String> map = null;                                //请求参数
	private OnHttpRequestListener mHttpRequestListener=null;                     //网络请求监听回调
	private AjaxParams fileParams =null;
	public HttpRequest(String requestType,String url,String requestName,Map<String, String> map){
		this.requestType=requestType;
		this.url=url;
		this.requestName=requestName;
		this.map=map;
	}
	/**
	 * 开始发送请求
	 */
	public void runRequest(){
		// Only the three constants below are recognised; any other type sends nothing, and a null
		// type throws.
		if (requestType.equals(REQUEST_METHOD_GET)) {//GET请求
			HttpGetRequest(url, map, requestName);
		}else if (requestType.equals(REQUEST_METHOD_POST)) { //POST请求
			HttpPostRequest(url, map, requestName);
		}else if(requestType.equals(REQUEST_METHOD_POST_File)){//POST_FILE 请求
			// POST_FILE ignores the map and uses only the params given to configFileParam.
			this.HttpPostFileUpload(url, requestName, fileParams);
		}
	}
	/**
	 * 请求回调
	 * @param mHttpRequestListener
	 */
	public void setOnRequestListener(OnHttpRequestListener mHttpRequestListener){
		this.mHttpRequestListener=mHttpRequestListener;
	}
	/**
	 * 带文件请求的参数
	 */
	public void configFileParam(AjaxParams fileParams){
		this.fileParams=fileParams;
	}
	/**
	 * Post请求上传文件
	 */
	private void HttpPostFileUpload(final String url,final String requestName, AjaxParams fileParams) {
		FinalHttp fh = new FinalHttp();
		fh.configTimeout(10000);
		
		fh.post(url, fileParams, new AjaxCallBack<String>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// t.getMessage() may be null, so listeners should not rely on the error text.
				mHttpRequestListener.requestError(t.getMessage(), url);
				super.onFailure(t, errorNo, strMsg);
			}

			// Progress updates are ignored.
			@Override
			public void onLoading(long count, long current) {
			}

			@Override
			public void onSuccess(String t) {
				mHttpRequestListener.requestSuccess(t.trim(),requestName,url);
			}
		});
		
	}
	/**
	 * Get请求
	 */
	private void HttpGetRequest(final String url, Map<String, String> map,final String requestName){
		FinalHttp fh = new FinalHttp();
		fh.configTimeout(10000);
		// A null map uses the overload without params; a non-null map, even an empty one, sends an
		// AjaxParams.
		if (map == null) {
			fh.get(url, new AjaxCallBack<String>() {
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					mHttpRequestListener.requestError(t.getMessage(),url);
					Log.d("eee", "请求出错"+requestName+"//"+t.getMessage());
					super.onFailure(t, errorNo, strMsg);
				}
				@Override
				public void onLoading(long count, long current) {
				}
				@Override
				public void onSuccess(String t) {
					mHttpRequestListener.requestSuccess(t.trim(),requestName,url);
				}
			});	
		}else {
			AjaxParams params = new AjaxParams();
			if (map!= null && map.size()>0) {
				Set<String> keySet = map.keySet();
				for (String key : keySet) {
					params.put(key, map.get(key));
				}
			}
			fh.get(url, params, new AjaxCallBack<String>() {
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					mHttpRequestListener.requestError(t.getMessage(),url);
					Log.d("eee", "请求出错"+requestName+"//"+t.getMessage());
					super.onFailure(t, errorNo, strMsg);
				}
				@Override
				public void onLoading(long count, long current) {
				}
				@Override
				public void onSuccess(String t) {
					mHttpRequestListener.requestSuccess(t.trim(),requestName,url);
				}
			});
		}
		
	}
	/**
	 * Post请求
	 * @param url
	 */
	public void HttpPostRequest(final String url, Map<String, String> map,final String requestName) {
		// The POST counterpart of HttpGetRequest with the same null-map split; unlike the GET path
		// it does not log failures.
		FinalHttp fh = new FinalHttp();
		fh.configTimeout(10000);
		if (map == null) {
			fh.post(url, new AjaxCallBack<String>() {
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					mHttpRequestListener.requestError(t.getMessage(),url);
					super.onFailure(t, errorNo, strMsg);
				}
				@Override
				public void onLoading(long count, long current) {
				}
				@Override
				public void onSuccess(String t) {
					mHttpRequestListener.requestSuccess(t.trim(),requestName,url);
				}
			});	
		}else {
			AjaxParams params = new AjaxParams();
			if (map!= null && map.size()>0) {
				Set<String> keySet = map.keySet();
				for (String key : keySet) {
						params.put(key, map.get(key));
					}
			}
			fh.post(url, params, new AjaxCallBack<String>() {
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					mHttpRequestListener.requestError(t.getMessage(),url);
					super.onFailure(t, errorNo, strMsg);
				}
				@Override
				public void onLoading(long count, long current) {
				}
				@Override
				public void onSuccess(String t) {
					mHttpRequestListener.requestSuccess(t.trim(),requestName,url);
				}
			});
		}
	}
	
	/**
	 * runRequest compares against these exact strings, case-sensitively.
	 */
	public static final String REQUEST_METHOD_GET="GET";
	public static final String REQUEST_METHOD_POST="POST";
	public static final String REQUEST_METHOD_POST_File="POST_FILE";
}

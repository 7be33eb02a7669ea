package com.caldarex.goodteacher.callBack;

/**
 * HttpRequest 的请求回调
 */
public interface OnHttpRequestListener {

	/**
	 * 请求失败
	 */
	void requestError(String errorMsg, String requestName);

	/**
	 * 请求成功
	 * @param res 返回内容
	 * @param requestName 请求名称
	 * @param url 请求地址
	 */
	void requestSuccess(String res, String requestName, String url);

}

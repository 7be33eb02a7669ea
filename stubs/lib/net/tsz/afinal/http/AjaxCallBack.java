/*
 * Small working stand-in for afinal's AjaxCallBack (net.tsz.afinal.http), written for this project.
 * FinalHttp calls these on the main thread: onLoading, then onSuccess or onFailure.
 * Each does nothing here; callers override what they need.
 */
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {

	/** count: length of the response body, current: bytes read (the same when it is complete). */
	public void onLoading(long count, long current) {
	}

	/** t: the response body as a UTF-8 String. */
	public void onSuccess(T t) {
	}

	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}

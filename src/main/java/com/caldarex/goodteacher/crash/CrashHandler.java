/*
 * Provides a lazily created singleton that, once init is called, becomes the process-wide default
 * uncaught-exception handler. It logs each crash with the package and thread name, then passes it
 * to the handler it replaced.
 */
package com.caldarex.goodteacher.crash;

import android.content.Context;
import android.util.Log;

/**
 * 未捕获异常处理：记录日志后交给系统默认的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "CrashHandler";
	private static CrashHandler mInstance = null;
	private Thread.UncaughtExceptionHandler mDefaultHandler = null;
	private Context mContext = null;

	private CrashHandler() {
	}

	public static synchronized CrashHandler getInstance() {
		if (mInstance == null) {
			mInstance = new CrashHandler();
		}
		return mInstance;
	}

	/**
	 * 注册为默认的 UncaughtException 处理器
	 */
	public void init(Context context) {
		mContext = context;
		// 再次 init 时不能把自己当成默认处理器保存
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// mContext is always set here, since only init installs this handler. With no previous
		// handler, the crash is only logged.
		Log.e(TAG, mContext.getPackageName() + " crashed in thread " + thread.getName(), ex);
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

}

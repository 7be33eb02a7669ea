/*
 * Downloads an apk over HTTP on a background thread into the storage folder "apk", shows progress
 * in a modal dialog, then opens the system installer. The singleton's context, dialog views and
 * apkFile are set by updataVersion on the calling thread. The main-thread handler reads them when
 * the worker posts progress, completion or error. Callers first pass an Activity to getInstance,
 * because the dialog is built from that context.
 */
package com.caldarex.goodteacher.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.caldarex.goodteacher.goodteacherui.R;
import com.caldarex.goodteacher.sdcard.SDCardUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本 apk 并安装
 */
public class InstallationApk {

	private static InstallationApk installationApk = null;
	private Context mContext = null;
	private AlertDialog mDialog = null;
	private ProgressBar mProgressBar = null;
	private TextView mProgressText = null;
	private File apkFile = null;

	private static final int DOWN_UPDATE = 1;
	private static final int DOWN_OVER = 2;
	private static final int DOWN_ERROR = 3;

	private InstallationApk() {
	}

	/**
	 * 对话框显示在传入的 Activity 上
	 */
	public static InstallationApk getInstance(Context context) {
		if (installationApk == null) {
			installationApk = new InstallationApk();
		}
		// The context is replaced on every call, so the dialog and toasts use the latest caller.
		// The singleton keeps that context until the next call.
		installationApk.mContext = context;
		return installationApk;
	}

	/**
	 * Bound to the main looper, so these UI updates run on the main thread while the download
	 * thread only sends messages.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWN_UPDATE:
				// arg1 carries the percentage from 0 to 100.
				mProgressBar.setProgress(msg.arg1);
				mProgressText.setText(msg.arg1 + "%");
				break;
			case DOWN_OVER:
				mDialog.dismiss();
				// The dialog is dismissed before the installer screen is started.
				installApk();
				break;
			case DOWN_ERROR:
				mDialog.dismiss();
				Toast.makeText(mContext, "下载失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * 下载新版本，显示下载进度，完成后打开安装界面
	 */
	public void updataVersion(final String downloadUrl, String versionName) {
		String dir = SDCardUtil.getSDPath("apk");
		// An empty path from getSDPath means external storage is not mounted.
		if (dir.equals("")) {
			Toast.makeText(mContext, "没有可用的存储空间", Toast.LENGTH_SHORT).show();
			return;
		}
		// For versionName "2.1" the file is goodteacher_2.1.apk. An existing file with that name
		// is overwritten by the FileOutputStream below.
		apkFile = new File(dir + "goodteacher_" + versionName + ".apk");

		View view = LayoutInflater.from(mContext).inflate(R.layout.updateprogress, null);
		mProgressBar = (ProgressBar) view.findViewById(R.id.updata_down);
		mProgressText = (TextView) view.findViewById(R.id.updata_jindu);
		mProgressBar.setMax(100);
		mProgressBar.setProgress(0);
		mProgressText.setText("0%");
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("正在下载新版本");
		builder.setView(view);
		// The dialog cannot be cancelled, so only DOWN_OVER or DOWN_ERROR close it.
		builder.setCancelable(false);
		mDialog = builder.create();
		mDialog.show();

		// A final local copy of the file is captured for the thread.
		final File file = apkFile;
		new Thread() {
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
					// A connect or read that takes longer than 10 seconds throws, and the catch
					// block below reports DOWN_ERROR.
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					// Any status other than 200, including redirects, counts as a failure.
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
						conn.disconnect();
						handler.sendEmptyMessage(DOWN_ERROR);
						return;
					}
					// getContentLength is -1 when the server does not send a length. Progress
					// messages are then skipped, and the bar jumps from 0 to 100 at the end.
					int length = conn.getContentLength();
					InputStream is = conn.getInputStream();
					FileOutputStream fos = new FileOutputStream(file);
					byte[] buf = new byte[4096];
					int count = 0;
					int lastProgress = -1;
					int numread;
					while ((numread = is.read(buf)) != -1) {
						fos.write(buf, 0, numread);
						count += numread;
						if (length > 0) {
							// The long multiply avoids int overflow: 30,000,000 bytes * 100
							// exceeds Integer.MAX_VALUE. For example, 2,048,000 of 4,096,000 bytes
							// gives 50.
							int progress = (int) (count * 100L / length);
							// A message is sent only when the percentage changes, so there are at
							// most about 101 updates instead of one per 4 KB read.
							if (progress != lastProgress) {
								lastProgress = progress;
								handler.sendMessage(handler.obtainMessage(DOWN_UPDATE, progress, 0));
							}
						}
					}
					fos.close();
					is.close();
					conn.disconnect();
					// Forces the bar to 100 before completion, even when the length was unknown.
					handler.sendMessage(handler.obtainMessage(DOWN_UPDATE, 100, 0));
					handler.sendEmptyMessage(DOWN_OVER);
				} catch (Exception e) {
					// Any exception during the download, including IO and timeouts, closes the
					// dialog through DOWN_ERROR.
					Log.e("InstallationApk", "download error", e);
					handler.sendEmptyMessage(DOWN_ERROR);
				}
			}
		}.start();
	}

	/**
	 * 打开安装界面
	 */
	private void installApk() {
		// Does nothing when no file was prepared or the download left no file.
		if (apkFile == null || !apkFile.exists()) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The file Uri and the package-archive MIME type let the system installer open the
		// download.
		intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		// NEW_TASK is required when mContext is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}

}

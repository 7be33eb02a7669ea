/*
 * Shows a web page in a WebView, taking its address and header text from the "url" and "titleName"
 * intent extras. A main-thread Handler shows a progress dialog on message 1 and hides it on
 * message 2. onCreate and same-host navigation send message 1, and the chrome client sends message
 * 2 at 100%. Page script can call this activity's public methods under the name "favorlife", and
 * those methods reach the views through the same Handler.
 */
package com.caldarex.goodteacher.goodteacherui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.caldarex.goodteacher.base.BaseActivity;

public class WebActivity extends BaseActivity {

	private TextView btnGoBack = null;
	private View btnRefresh = null;
	private String titleName;
	private WebView mWebView;
	/**
	 * Created on the first message 1 and then reused, so later page loads show the same dialog
	 * again.
	 */
	private ProgressDialog mDialog = null;

	private static final String contectTeacherUrl = "tel:";


	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (mDialog == null) {
					mDialog = new ProgressDialog(WebActivity.this);
				}
				mDialog.show();
				break;

			case 2:
				mDialog.dismiss();
				break;
			}

			super.handleMessage(msg);
		}
	};

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		String url = intent.getStringExtra("url");
		// Queued rather than handled at once, so the dialog appears after onCreate returns to the
		// main looper.
		handler.sendEmptyMessage(1);
		titleName = intent.getStringExtra("titleName");

		setContentView(R.layout.common_webview);

		mWebView = (WebView) findViewById(R.id.webview);
		initWebView(mWebView);

		setTitle(titleName);
		otherButton = (TextView) findViewById(R.id.all_title_other);
		btnGoBack = (TextView) findViewById(R.id.all_title_back);
		btnGoBack.setVisibility(View.VISIBLE);
		otherButton.setVisibility(View.INVISIBLE);
		btnGoBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Jumps to the first history entry rather than one step back: with four entries,
				// back is 1 - 4 = -3.
				int back = 1 - mWebView.copyBackForwardList().getSize();
				if (mWebView.canGoBack()) {
					mWebView.goBackOrForward(back);
				} else {
					finish();
				}
			}
		});

		// Only the page whose title extra matches this fixed string gets pinch zoom and a wide,
		// zoomed-out viewport; titleName must be non-null here or equals throws.
		if (titleName.equals("好老师服务协议")) {
			mWebView.getSettings().setBuiltInZoomControls(true); // 设置支持缩放
			mWebView.getSettings().setSupportZoom(true);
			mWebView.getSettings().setUseWideViewPort(true);
			mWebView.getSettings().setLoadWithOverviewMode(true);
		}

		mWebView.setWebChromeClient(new chromeClient());
		mWebView.loadUrl(url);
		mWebView.setWebViewClient(new WebViewClient() {
			// Always returns true, so the WebView never navigates by itself and each branch
			// decides where the URL goes; a null URL is dropped.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url != null) {
					if (url.startsWith(contectTeacherUrl)) {
						Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					} else if (!Uri.parse(getIntent().getStringExtra("url")).getHost().equals(Uri.parse(url).getHost())) {
						// 站外链接交给浏览器打开，不在带脚本接口的页面中加载
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} else {
						// The dialog is shown again before the load so the chrome client's 100%
						// message has something to dismiss.
						handler.sendEmptyMessage(1);
						view.loadUrl(url);
					}
				}

				return true;
			}

		});
	}

	/**
	 * Turns off saved passwords and form data, enables JavaScript for the scripts that call back
	 * into this activity, and registers the activity as the "favorlife" script object.
	 */
	private void initWebView(WebView mWebView) {

		WebSettings webSettings = mWebView.getSettings();
		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);
		webSettings.setJavaScriptEnabled(true);
		setCacheMode(webSettings);
		mWebView.addJavascriptInterface(this, "favorlife");
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				String title = view.getTitle();
				setTitle(title);
				Log.e("Test", "on page Finished...");
			}
		});
	}

	class chromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// The dialog text becomes the percentage, e.g. "45%"; at 100, message 2 dismisses it
			// on the main thread.
			mDialog.setMessage(newProgress + "%");
			if (newProgress == 100) {
				handler.sendEmptyMessage(2);
			}
			super.onProgressChanged(view, newProgress);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
		}
	}

	/**
	 * Steps one page back and reports true; returns false when there is no history or the call
	 * throws, which leaves the back press to the caller.
	 */
	protected boolean onSysBackClick() {
		try {
			if (mWebView.canGoBack()) {
				mWebView.goBack();

				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Posted through the Handler because script interface calls arrive off the main thread, and
	 * views must be changed on it.
	 */
	public void setTitle(final String title) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				TextView tevTitle = (TextView) findViewById(R.id.all_title_Title);
				tevTitle.setText(title);
			}
		});
	}

	public void showCode(final String code) {
	}

	public void gotoUrl(final String url) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				mWebView.loadUrl(url);
				mWebView.requestFocus();
			}
		});
	}

	public void relogin() {
		handler.post(new Runnable() {
			public void run() {
			}
		});
	}

	/**
	 * Opens the messaging screen with an ACTION_SENDTO "smsto:" intent and puts the text in the
	 * "sms_body" extra.
	 */
	public void sendSms(String phone, String msg) {
		Uri smsToUri = Uri.parse("smsto:" + phone);
		Intent mIntent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
		mIntent.putExtra("sms_body", msg);
		startActivity(mIntent);
	}

	public void sendSms(String msg) {
		sendSms("", msg);
	}

	public void showMap(final String merchant) {
	}

	public void showShopOwner(final String longitude, final String latitude, final String shopName,
			final String contacts, final String tel) {
	}

	public void showInfo(final String info) {
		handler.post(new Runnable() {
			public void run() {
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.e("Test", "WebViewActivity is Running...");
	}

	@Override
	public void onClick(View v) {
	}

	public void setCacheMode(WebSettings setting) {
	}
	
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean superResult = false;

		// Back closes the activity at once instead of walking web history; held-key repeats and
		// other keys return false without calling super.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			finish();
			superResult = true;
		}

		return superResult;
	}

}

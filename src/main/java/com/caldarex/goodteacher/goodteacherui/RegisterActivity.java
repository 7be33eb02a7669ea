package com.caldarex.goodteacher.goodteacherui;

import android.view.KeyEvent;
import android.view.View;

import com.caldarex.goodteacher.base.BaseActivity;

public class RegisterActivity extends BaseActivity {

	@Override
	public void onClick(View v) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}
}

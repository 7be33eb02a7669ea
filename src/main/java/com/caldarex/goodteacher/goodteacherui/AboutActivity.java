/*
 * Shows a static about screen: onCreate loads the layout, sets up the top bar without its right
 * button and sets the title, and both the top-left back control and the back key close the
 * activity.
 */
package com.caldarex.goodteacher.goodteacherui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.caldarex.goodteacher.base.BaseActivity;

/**
 * 
 *@Description: 关于界面
 */
public class AboutActivity extends BaseActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_activity);
		getTopTitleOrGoneRight();
		setGoodTeacherTitle(getString(R.string.aboutMy));
	}
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.all_title_back:
			this.finish();
			break;

		default:
			break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Only the back key is consumed; any other key returns false without reaching the base
		// class handler.
		boolean ret = false;
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			this.finish();
			ret = true;
		}
		return ret;
	}
}

/*
 * Abstract base for activities that share one title-bar layout with back, title and right-side
 * views. Subclasses call getTopTitle or getTopTitleOrGoneRight after setting their content view,
 * receive the bar's clicks in their own onClick, and must implement onKeyDown.
 */
package com.caldarex.goodteacher.base;

import android.app.Activity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.caldarex.goodteacher.goodteacherui.R;

public abstract class BaseActivity extends Activity implements View.OnClickListener{
	
	public TextView titleView = null;
	public TextView backButton = null;
	public TextView otherButton;
	/**
	 * 获取顶部标题栏，初始化相关变量和事件
	 */
	public void getTopTitle(){
		// findViewById returns null if the content view lacks these ids, and the
		// setOnClickListener calls then throw NullPointerException.
		backButton = (TextView) findViewById(R.id.all_title_back);
		titleView = (TextView) findViewById(R.id.all_title_Title);
		otherButton = (TextView) findViewById(R.id.all_title_other);
		otherButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
	}
	
	/**
	 * 获取顶部标题栏，隐藏右侧按钮，初始化相关变量和事件
	 */
	public void getTopTitleOrGoneRight(){
		backButton = (TextView) findViewById(R.id.all_title_back);
		titleView = (TextView) findViewById(R.id.all_title_Title);
		otherButton = (TextView) findViewById(R.id.all_title_other);
		// INVISIBLE keeps the view's layout space; no click listener is attached to it here.
		otherButton.setVisibility(View.INVISIBLE);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
	}
	/**
	 * 设置顶部标题栏的标题
	 */
	public void setGoodTeacherTitle(String title){
		// titleView stays null until one of the getTopTitle methods has run.
		titleView.setText(title);
	}
	
	/**
	 * 判断文本是否为空
	 * @param con 输入得文本内容
	 */
	public boolean isTextEmpty(String con){
		// True for null or zero length; a whitespace-only string counts as not empty.
		return con == null || TextUtils.isEmpty(con);
	}
	
	/**
	 * 设置错误信息显示
	 * @param con 错误信息显示的内容
	 */
	public void showError(TextView w,String con){
		// Focus is requested so the error message is shown right away.
		w.setError(con);
		w.setFocusable(true);
		w.requestFocus();
	}
	/**
	 * 键盘监听
	 */
	@Override
	public abstract boolean onKeyDown(int keyCode, KeyEvent event);
}

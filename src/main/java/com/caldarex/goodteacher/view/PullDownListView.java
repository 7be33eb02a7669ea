/*
 * A plain ListView subclass with no added behaviour. Only the XML-inflation constructor exists.
 */
package com.caldarex.goodteacher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 设置, 消息, 教师资料页的列表
 */
public class PullDownListView extends ListView {

	public PullDownListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

package com.caldarex.goodteacher.entity;

import com.caldarex.goodteacher.view.SlideView;

//功能：消息列表实体类
public class MessageItem {
	
	 // 定义全局基本变量
     public int iconRes;  // 消息对应的图标
     public String title; // 老师姓名
     public String msg;  // 最后的消息内容
     public String time; // 消息的时间
     public String from; // 从哪里结束对话
     public String startYear;  //成交开始时间
     public String endYear;    //成交结束时间
     public String cityId;     //城市Id或者老师Id
     
     /**
      * Each message keeps a reference to a SlideView. All fields are public with no accessors.
      */
     public SlideView slideView;
}

package com.caldarex.goodteacher.service;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 获取时间
 */
public class GettimeService {

	/**
	 * 当前日期 yyyy-MM-dd
	 */
	public static String getcurDate() {
		// A new formatter is made on each call, so no SimpleDateFormat, which is not thread-safe,
		// is shared. The result uses the device's default time zone.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		return format.format(new Date());
	}

}

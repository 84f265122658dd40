/*
 * Formats dates and checks text against a pattern, creating a new SimpleDateFormat on each call so
 * no formatter is shared between threads.
 */
package com.valnetec.gw.kit;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * <p>描述: 日期工具类</p>
 */
public class DateKit {

	public static String getSampleTimeFormat() {
		return "yyyy-MM-dd HH:mm:ss";
	}

	public static String DateTime2Str(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}

	/**
	 * 严格按格式解析，不合法的日期（如2月30日）不通过
	 */
	public static boolean isValidDate(String text, String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		// With leniency on, a day past the month's end would roll into the next month and be
		// accepted.
		format.setLenient(false);
		try {
			format.parse(text);
			return true;
		} catch (ParseException e) {
			return false;
		}
	}
}

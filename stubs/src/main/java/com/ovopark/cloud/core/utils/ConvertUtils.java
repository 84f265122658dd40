/*
 * Stand-in for the outside library's ConvertUtils, which no registry serves: only the members the
 * gateway calls.
 */
package com.ovopark.cloud.core.utils;

public class ConvertUtils {

	/** The text of the value; "" for null. */
	public static String toStr(Object value) {
		return toStr(value, "");
	}

	/** The text of the value; the default for null. */
	public static String toStr(Object value, String defaultValue) {
		return value == null ? defaultValue : value.toString();
	}

	/** A number, or numeric text, as int; the default for anything else. */
	public static int toInt(Object value, int defaultValue) {
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		try {
			return Integer.parseInt(toStr(value).trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}
}

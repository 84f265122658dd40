/*
 * Null and whitespace-only text both count as blank.
 */
package com.valnetec.gw.kit;

/**
 * <p>描述: 字符串工具类</p>
 */
public class StrKit {

	public static boolean isBlank(String str) {
		return str == null || str.trim().isEmpty();
	}

	public static boolean notBlank(String str) {
		return !isBlank(str);
	}

	/**
	 * 分隔符之前的部分，没有分隔符时为整个字符串
	 */
	public static String subBefore(String str, String separator, boolean isLastSeparator) {
		// subBefore("a.b.c", ".", true) gives "a.b", with false it gives "a"; a null str throws.
		int index = isLastSeparator ? str.lastIndexOf(separator) : str.indexOf(separator);
		return index < 0 ? str : str.substring(0, index);
	}
}

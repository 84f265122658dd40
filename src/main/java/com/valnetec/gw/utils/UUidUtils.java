/*
 * Random lowercase UUID text: 32 hex digits without dashes, or the 36-character dashed form, which
 * may carry a prefix such as "log-".
 */
package com.valnetec.gw.utils;

import java.util.UUID;

/**
 * <p>描述: UUID工具类</p>
 */
public class UUidUtils {

	/**
	 * 不带横线的UUID
	 */
	public static String getEasyUUID() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	/**
	 * 带横线的UUID
	 */
	public static String getIntricateUUID() {
		return UUID.randomUUID().toString();
	}

	/**
	 * 前缀加带横线的UUID
	 */
	public static String getIntricateUUID(String bit) {
		return bit + getIntricateUUID();
	}
}

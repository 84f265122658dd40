/*
 * Returns a random UUID as 36 uppercase characters with dashes.
 */
package com.valnetec.gw.utils;

import java.util.UUID;

/**
 * <p>描述: GUID工具类</p>
 */
public class GUIDUtils {

	/**
	 * 大写的随机GUID
	 */
	public String getGuuid() {
		return UUID.randomUUID().toString().toUpperCase();
	}
}

/*
 * Static facade over UUidUtils and GUIDUtils for generating identifier strings; each method
 * delegates directly.
 */
package com.valnetec.gw.kit;

import com.valnetec.gw.utils.GUIDUtils;
import com.valnetec.gw.utils.UUidUtils;

/**
 * IdKit.java
 * 
 * <p>描述: ID生成工具类</p>
 */
public class IdKit {

	/**
	 * 取UUID
	 */
	public static String getEasyUUID() {
		return UUidUtils.getEasyUUID();
	}

	/**
	 * 生成复杂UUId
	 */
	public static String getIntricateUUID() {
		return UUidUtils.getIntricateUUID();
	}

	/**
	 * 生成复杂UUId
	 */
	public static String getIntricateUUID(String bit) {
		return UUidUtils.getIntricateUUID(bit);
	}

	/**
	 * 获取guuid
	 */
	public static String getGuuid() {

		// A new GUIDUtils is constructed on every call rather than reused.
		return new GUIDUtils().getGuuid();
	}

	
	
}

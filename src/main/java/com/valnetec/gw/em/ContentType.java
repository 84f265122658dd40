/*
 * Maps a short name to a Content-Type header value; only "common" is defined, giving JSON in
 * UTF-8.
 */
package com.valnetec.gw.em;

/**
 * <p>描述: 返回体数据类型</p>
 */
public enum ContentType {
	COMMON("common", "application/json; charset=utf-8");

	private final String name;

	private final String value;

	private ContentType(String name, String value) {
		this.name = name;
		this.value = value;
	}

	/**
	 * Scans every constant in turn; an unknown or null name matches none and yields null.
	 */
	public static String getValue(String name) {
		for (ContentType type : values()) {
			if (type.name.equals(name)) {
				return type.value;
			}
		}
		return null;
	}
}

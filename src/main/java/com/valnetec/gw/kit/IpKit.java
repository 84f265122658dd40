/*
 * For X-Forwarded-For " a , b" the result is "a": only the first comma-separated entry is taken,
 * then trimmed.
 */
package com.valnetec.gw.kit;

import javax.servlet.http.HttpServletRequest;

/**
 * <p>描述: 客户端IP工具类</p>
 */
public class IpKit {

	/**
	 * X-Forwarded-For中的第一个地址，没有时为请求的来源地址
	 */
	public static String getClientIp(HttpServletRequest request) {
		String forwarded = request.getHeader("X-Forwarded-For");
		if (StrKit.notBlank(forwarded)) {
			return forwarded.split(",")[0].trim();
		}
		return request.getRemoteAddr();
	}
}

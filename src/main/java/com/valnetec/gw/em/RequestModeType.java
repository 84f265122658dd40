package com.valnetec.gw.em;

/**
 * 
 * <p>
 * 描述: 请求模式
 * </p>
 * 
 * <p>
 * 详细描述: 请求模式<br/>
 * GET/POST/FILE/PUT/DELETE
 * </p>
 */
public enum RequestModeType {
	/**
	 * Listed in the same order as the modes named in the description above.
	 */
	GET, POST, FILE, PUT, DELETE;
}

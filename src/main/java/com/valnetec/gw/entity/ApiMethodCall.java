/*
 * Holds a method's ApiMethodInfo and a businessId that starts null.
 */
package com.valnetec.gw.entity;

/**
 * <p>描述: 接口调用信息</p>
 */
public class ApiMethodCall {

	public ApiMethodInfo method;

	public String businessId;

	public ApiMethodCall(ApiMethodInfo method) {
		this.method = method;
	}
}

/*
 * Gateway answer: status in stat, text in result, payload in data.
 */
package com.valnetec.gw.entity;

/**
 * <p>描述: 网关应答体</p>
 */
public class GetWayResponse {

	public ResponseStat stat;

	public String result;

	public Object data;
}

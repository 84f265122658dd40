/*
 * Status part of a gateway answer as a plain bean: call id, numeric code, code name and system
 * time. The test reads code and codename, for example code 2 with KEY_UNLAWFUL.
 */
package com.valnetec.gw.entity;

/**
 * <p>描述: 网关应答状态</p>
 */
public class ResponseStat {

	private String cid;

	private int code;

	private String codename;

	private long systime;

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getCodename() {
		return codename;
	}

	public void setCodename(String codename) {
		this.codename = codename;
	}

	public long getSystime() {
		return systime;
	}

	public void setSystime(long systime) {
		this.systime = systime;
	}
}

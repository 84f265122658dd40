/*
 * Base for gateway return codes: description, name and numeric code are fixed by the constructor
 * and never change.
 */
package com.valnetec.gw.entity;

import java.io.Serializable;

/**
 * <p>描述: 网关返回码</p>
 */
public abstract class AbstractReturnCode implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String desc;

	private final String name;

	private final int code;

	public AbstractReturnCode(String desc, String name, int code) {
		this.desc = desc;
		this.name = name;
		this.code = code;
	}

	public String getDesc() {
		return desc;
	}

	public String getName() {
		return name;
	}

	public int getCode() {
		return code;
	}

	/**
	 * Joins the three values for logging, e.g. code 2, name N and desc D give
	 * "code:2,name:N,desc:D".
	 */
	public String dolog() {
		return "code:" + code + ",name:" + name + ",desc:" + desc;
	}
}

/*
 * Holds one user's login name, application id, key and secret, key-retrieval type, expiry flag and
 * date, and enterprise id as a serializable bean whose setters store values without checks.
 */
package com.valnetec.gw.bean;

import java.io.Serializable;
import java.util.Date;

public class AuthUser implements Serializable {
	/**
	 * Fixed so serialized instances stay readable after recompiling, as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = -3851495970656577859L;
	private String username;//登录用户名
	private String application_id;//应用标识
	private String application_key;//应用
	private String application_secret;//应用密钥
	/**
	 * Int fields default to 0 when never set, so 0 here and in ifexpire also means unset.
	 */
	private int keytype;//密钥获取方式
	private int ifexpire;
	private Date expire;//应用到期时间
	private String enterprise_id;//企业id
	
	public AuthUser() {
		super();
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getApplication_id() {
		return application_id;
	}

	public void setApplication_id(String application_id) {
		this.application_id = application_id;
	}

	public String getApplication_key() {
		return application_key;
	}

	public void setApplication_key(String application_key) {
		this.application_key = application_key;
	}


	public String getApplication_secret() {
		return application_secret;
	}

	public void setApplication_secret(String application_secret) {
		this.application_secret = application_secret;
	}
	
	public int getKeytype()
    {
        return keytype;
    }

    public void setKeytype(int keytype)
    {
        this.keytype = keytype;
    }

    public int getIfexpire() {
		return ifexpire;
	}

	public void setIfexpire(int ifexpire) {
		this.ifexpire = ifexpire;
	}

	public Date getExpire() {
		return expire;
	}

	/**
	 * Keeps the caller's Date reference, so later changes to that Date show through getExpire.
	 */
	public void setExpire(Date expire) {
		this.expire = expire;
	}

	public String getEnterprise_id() {
		return enterprise_id;
	}

	public void setEnterprise_id(String enterprise_id) {
		this.enterprise_id = enterprise_id;
	}
	
	
    

}

/*
 * Body of a /json.api call, bound from JSON through its getters and setters: the eight underscore
 * fields carry the gateway parameters that are checked and signed, and data carries the business
 * payload.
 */
package com.valnetec.gw.entity;

/**
 * <p>描述: json.api请求体</p>
 * <p>详细描述: 网关参数与转发给后端的业务数据data</p>
 */
public class ApiGetWay {

	private String _mt;

	private String _version;

	private String _aid;

	private String _akey;

	/**
	 * The test sends get, post, put or delete here; any other mode, such as file, is answered with
	 * REQUESTMODE_NOT_SUPPORT.
	 */
	private String _requestMode;

	private String _sm;

	private String _timestamp;

	private String _sig;

	/**
	 * Object, so any JSON value fits; in the test {"a":1} reaches the backend as the request body
	 * and is not part of the signature.
	 */
	private Object data;

	public String get_mt() {
		return _mt;
	}

	public void set_mt(String _mt) {
		this._mt = _mt;
	}

	public String get_version() {
		return _version;
	}

	public void set_version(String _version) {
		this._version = _version;
	}

	public String get_aid() {
		return _aid;
	}

	public void set_aid(String _aid) {
		this._aid = _aid;
	}

	public String get_akey() {
		return _akey;
	}

	public void set_akey(String _akey) {
		this._akey = _akey;
	}

	public String get_requestMode() {
		return _requestMode;
	}

	public void set_requestMode(String _requestMode) {
		this._requestMode = _requestMode;
	}

	public String get_sm() {
		return _sm;
	}

	public void set_sm(String _sm) {
		this._sm = _sm;
	}

	public String get_timestamp() {
		return _timestamp;
	}

	public void set_timestamp(String _timestamp) {
		this._timestamp = _timestamp;
	}

	public String get_sig() {
		return _sig;
	}

	public void set_sig(String _sig) {
		this._sig = _sig;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}
}

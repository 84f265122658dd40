/*
 * Holds the per-request state of a gateway call in public mutable fields: the method, version and
 * signing parameters, client details, the raw parameter map and the result being built. clear()
 * resets every field so one instance can be reused for another request.
 */
package com.valnetec.gw.entity;

import com.valnetec.gw.em.ContentType;
import com.valnetec.gw.em.SerializeType;

import java.util.Map;

public class ApiContext {

	public ApiMethodCall apiCallInfo = null;

	public String agent;

	public String appid;

	public String cid;

	public String clientIP;

	public int costTime;

	public String deviceIdStr;

	public Object data = null;

	public SerializeType format = SerializeType.JSON;

	public String host;

	public byte[] jsonpCallback = null;

	public String referer;

	public String result = null;

	public long startTime = 0;

	public String token;

	public String uid;

	public String versionCode;

	public String method;

	public String version;

	public String requestMode;

	public String applicationId;

	public String applicationKey;

	public String signatureMethod;

	public String timestamp;

	public String signature;

	public Map<String, String> requestMap = null;

	public String environment;
	
	public String contentType;

	/**
	 * After clear(), requestMode is lowercase "post" and contentType is ContentType's value for
	 * "common", whereas a freshly constructed instance leaves both null; format returns to JSON in
	 * both cases.
	 */
	public final void clear() {
		apiCallInfo = null;
		agent = null;
		appid = null;
		cid = null;
		clientIP = null;
		costTime = 0;
		deviceIdStr = null;
		data = null;
		format = SerializeType.JSON;
		host = null;
		jsonpCallback = null;
		referer = null;
		result = null;
		startTime = 0;
		token = null;
		uid = null;
		versionCode = null;

		method = null;
		version = null;
		requestMode = "post";
		applicationId = null;
		applicationKey = null;
		signatureMethod = null;
		timestamp = null;
		signature = null;
		requestMap = null;

		environment = null;
		
		contentType=ContentType.getValue("common");
	}
}

/*
 * Defines the request parameter names the gateway reads, as string constants; most are
 * underscore-prefixed keys, and Environment is read as a request header by the JSON executor to
 * pick the target environment.
 */
package com.valnetec.gw.comm;

/**
 * Fields declared in an interface are implicitly public, static and final, so every caller shares
 * these values as compile-time constants.
 */
public interface CommonParameter {

	/**返回格式*/
	public static final String format = "_ft";
	public static final String timestamp = "_timestamp";
	/**经度*/
	public static final String location="_lo";
	/**授权令牌*/
	public static final String token="_tk";
	/**系统令牌*/
	public static final String stoken = "_stk";
	public static final String method="_mt";
	public static final String signature="_sig";
	/**appid*/
	public static final String applicationId="_aid";
	/**应用key*/
	public static final String applicationKey="_akey";
	public static final String applicationSecret= "_asid";
	public static final String businessId="_bid";
	public static final String callId="_cid";
	public static final String deviceId="_did";
	public static final String cookieDeviceId="_da";	
	public static final String userId="_uid";
	public static final String versionCode="_vc";	
	public static final String signatureMethod="_sm";
	public static final String jsonpCallback="_cb";	
	/**第三方用户id*/
	public static final String thirdPartyId="_tpid";
	/**渠道*/
	public static final String channel = "_ch";
	/**api 回调*/
	public static final String callback_url = "_callback_url";	
	/**接口请求类型*/
	public static final String requestMode = "_requestMode";	
	/**接口版本*/
	public static final String version = "_version";	
	/**apigetway环境-test,dev,formal*/
	public static final String Environment = "environment";
	/**返回体数据类型*/
	public static final String contentType = "_ct";
	
}

/*
 * Defines the gateway's fixed set of return codes, each as an int constant paired with a shared
 * AbstractReturnCode instance that carries a Chinese description, a symbolic name and that int.
 * Codes 0 to 19 cover success and validation failures, grouped by the request parameter they
 * concern, such as _akey, _sm, _sig, _mt and _timestamp. Negative codes cover gateway-level
 * failures such as repeated calls, timeouts and system exceptions. LogstashKit takes any
 * AbstractReturnCode and records its getCode() value.
 */
package com.valnetec.gw.entity;

public class ApiReturnCode extends AbstractReturnCode {

	private static final long serialVersionUID = -1477827287408858436L;

	/** ******************************正常成功****************************** **/
	public final static int SUCCESS_CODE = 0;

	/**
	 * Code 0 is the only success value; every other constant here reports a failure.
	 */
	public static final AbstractReturnCode SUCCESS = new ApiReturnCode("成功",
			"SUCCESS", SUCCESS_CODE);

	/** ******************************_akey****************************** **/
	public final static int KEY_NOTNULL_CODE = 1;
	/**
	 * Codes 1 to 3 cover the _akey parameter: absent, invalid, or expired.
	 */
	public static final AbstractReturnCode KEY_NOTNULL = new ApiReturnCode(
			"_akey不能为空", "KEY_NOTNULL", KEY_NOTNULL_CODE);

	public final static int KEY_UNLAWFUL_CODE = 2;
	public static final AbstractReturnCode KEY_UNLAWFUL = new ApiReturnCode(
			"_akey不合法", "KEY_UNLAWFUL", KEY_UNLAWFUL_CODE);

	public final static int KEY_HAS_EXPIRED_CODE = 3;
	public static final AbstractReturnCode KEY_HAS_EXPIRED = new ApiReturnCode(
			"_akey已过期", "KEY_HAS_EXPIRED", KEY_HAS_EXPIRED_CODE);

	/** ******************************_sm****************************** **/
	public final static int SIGN_METHOD_NOTNULL_CODE = 4;
	public static final AbstractReturnCode SIGN_METHOD_NOTNULL = new ApiReturnCode(
			"_sm参数不能为空", "SIGN_METHOD_NOTNULL", SIGN_METHOD_NOTNULL_CODE);

	/**
	 * Code 4 is for a missing _sm value, and 5 is for one that names a signature method that does
	 * not exist.
	 */
	public final static int SIGN_TYPE_NOTEXIST_CODE = 5;
	public static final AbstractReturnCode SIGN_TYPE_NOTEXIST = new ApiReturnCode(
			"_sm类型不存在", "SIGN_TYPE_NOTEXIST", SIGN_TYPE_NOTEXIST_CODE);

	/** ******************************_sig****************************** **/
	public final static int SIGN_NOTNULL_CODE = 6;
	public static final AbstractReturnCode SIGN_NOTNULL = new ApiReturnCode(
			"_sig参数不能为空", "SIGN_NOTNULL", SIGN_NOTNULL_CODE);

	/**
	 * Code 6 is for a missing _sig, and 7 is for an invalid signature; its message asks the client
	 * to check its parameters and signature format.
	 */
	public final static int SIGN_WRONG_CODE = 7;
	public static final AbstractReturnCode SIGN_WRONG = new ApiReturnCode(
			"无效的签名，请检查参数和签名格式", "SIGN_WRONG", SIGN_WRONG_CODE);

	/** ******************************_mt****************************** **/
	public final static int METHOD_NOTNULL_CODE = 8;
	public static final AbstractReturnCode METHOD_NOTNULL = new ApiReturnCode(
			"_mt参数不能为空", "METHOD_NOTNULL", METHOD_NOTNULL_CODE);

	/**
	 * Code 9 covers both an unknown _mt method name and one not registered with the service, per
	 * its message.
	 */
	public final static int METHOD_NOTEXIST_CODE = 9;
	public static final AbstractReturnCode METHOD_NOTEXIST = new ApiReturnCode(
			"_mt对应的方法名不存在或未注册进服务", "METHOD_NOTEXIST", METHOD_NOTEXIST_CODE);

	/** ******************************_requestMode****************************** **/
	public final static int REQUESTMODE_NOTNULL_CODE = 10;
	public static final AbstractReturnCode REQUESTMODE_NOTNULL = new ApiReturnCode(
			"_requestMode参数不能为空", "REQUESTMODE_NOTNULL",
			REQUESTMODE_NOTNULL_CODE);

	/** ******************************_aid****************************** **/
	public final static int APPLICATIONID_NOTNULL_CODE = 11;
	public static final AbstractReturnCode APPLICATIONID_NOTNULL = new ApiReturnCode(
			"_aid参数不能为空", "APPLICATIONID_NOTNULL", APPLICATIONID_NOTNULL_CODE);

	/**
	 * Code 12 is returned when _aid does not match the current key, per its message.
	 */
	public final static int APPLICATIONID_NOTSAME_CODE = 12;
	public static final AbstractReturnCode APPLICATIONID_NOTSAME = new ApiReturnCode(
			"_aid与当前key不匹配", "APPLICATIONID_NOTSAME", APPLICATIONID_NOTSAME_CODE);

	/** ******************************_version****************************** **/
	public final static int VERSION_NOTNULL_CODE = 13;
	public static final AbstractReturnCode VERSION_NOTNULL = new ApiReturnCode(
			"_version版本号不能为空", "VERSION_NOTNULL", VERSION_NOTNULL_CODE);

	/** ******************************_timestamp****************************** **/
	public final static int TIMESTAMP_NOTNULL_CODE = 14;
	public static final AbstractReturnCode TIMESTAMP_NOTNULL = new ApiReturnCode(
			"_timestamp时间戳不能为空", "TIMESTAMP_NOTNULL", TIMESTAMP_NOTNULL_CODE);

	/**
	 * Code 15 covers a _timestamp that cannot be parsed and 16 one that has expired, while a
	 * missing one gets 14.
	 */
	public final static int TIMESTAMP_FORMAT_ERROR_CODE = 15;
	public static final AbstractReturnCode TIMESTAMP_FORMAT_ERROR = new ApiReturnCode(
			"_timestamp时间戳格式化错误", "TIMESTAMP_FORMAT_ERROR",
			TIMESTAMP_FORMAT_ERROR_CODE);

	public final static int TIMESTAMP_OVERTIME_CODE = 16;
	public static final AbstractReturnCode TIMESTAMP_OVERTIME = new ApiReturnCode(
			"_timestamp已失效", "TIMESTAMP_OVERTIME", TIMESTAMP_OVERTIME_CODE);

	/** ******************************_format****************************** **/
	public final static int FORMAT_TYPE_NOTEXIST_CODE = 17;
	public static final AbstractReturnCode FORMAT_TYPE_NOTEXIST = new ApiReturnCode(
			"_format类型不存在", "FORMAT_TYPE_NOTEXIST", FORMAT_TYPE_NOTEXIST_CODE);

	/** ******************************json内容为空****************************** **/
	public final static int JSON_IS_NULL_CODE = 18;
	public static final AbstractReturnCode JSON_IS_NULL = new ApiReturnCode(
			"json请求内容为空", "JSON_IS_NULL", JSON_IS_NULL_CODE);
	
	/** ******************************请求类型不支持****************************** **/
	public final static int REQUESTMODE_NOT_SUPPORT_CODE = 19;
	/**
	 * Code 19 is for an unsupported request mode, unlike 10, which is for a missing _requestMode.
	 */
	public static final AbstractReturnCode REQUESTMODE_NOT_SUPPORT = new ApiReturnCode(
			"请求类型不支持", "REQUESTMODE_NOT_SUPPORT", REQUESTMODE_NOT_SUPPORT_CODE);

	/** ******************************网关返回错误****************************** **/
	public final static int API_CALL_REPEAT_CODE = -100; // 接口重复调用
	public static final AbstractReturnCode API_CALL_REPEAT = new ApiReturnCode(
			"接口重复调用", "API_CALL_REPEAT", API_CALL_REPEAT_CODE);

	public final static int REQUEST_TIMEOUT_CODE = -408; // 请求超时
	public static final AbstractReturnCode REQUEST_TIMEOUT = new ApiReturnCode(
			"请求超时，请稍后再试", "REQUEST_TIMEOUT", REQUEST_TIMEOUT_CODE);

	public final static int API_SYSTEM_CALL_ERROR_CODE = -500; // api调用失败，系统发生异常
	public static final AbstractReturnCode API_SYSTEM_CALL_ERROR = new ApiReturnCode(
			"api调用失败，系统发生异常", "API_SYSTEM_CALL_ERROR",
			API_SYSTEM_CALL_ERROR_CODE);

	/**
	 * -999 is the catch-all for errors the gateway reports as unknown, per its message.
	 */
	public final static int UNKNOWN_ERROR_CODE = -999;
	public static final AbstractReturnCode UNKNOWN_ERROR = new ApiReturnCode(
			"网关返回未知异常", "UNKNOWN_ERROR", UNKNOWN_ERROR_CODE);

	/**
	 * The constructor is public, so other code can build return codes outside this list, and the
	 * int passed is not checked against the existing constants for duplicates.
	 */
	public ApiReturnCode(String desc, String name, int code) {
		super(desc, name, code);
	}
}

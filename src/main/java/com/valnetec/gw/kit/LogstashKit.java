/*
 * Builds log records for gateway calls and picks the logstash address for an environment. Both
 * params2ApiCallData overloads produce the same flat map: a fresh identifier, the current
 * timestamp and fixed type fields, followed by the call's method, version, application key and
 * return code under dotted "apiGetWay." keys. One overload reads those three values from the raw
 * request map, and the other takes them as arguments.
 */
package com.valnetec.gw.kit;

import com.valnetec.gw.core.config.LogstashConstant;
import com.valnetec.gw.em.EnvironmentType;
import com.valnetec.gw.entity.AbstractReturnCode;
import com.google.common.collect.Maps;
import com.ovopark.cloud.core.utils.ConvertUtils;

import java.util.Date;
import java.util.Map;

/**
 * <p>描述: logstash工具类</p>
 */
public class LogstashKit {

	/**
	 * 
	 * <p>描述: 从网关请求封装data数据</p>
	 * @param params 
	 */
	public static Map<String, Object> params2ApiCallData(Map<String, String> params, AbstractReturnCode Abcode) {
		Map<String, Object> data = Maps.newHashMap();

		// 创建数据data
		String logId = IdKit.getIntricateUUID();
		String timestamp = DateKit.DateTime2Str(new Date(), DateKit.getSampleTimeFormat());
		// These three values are constants written into every record and are repeated in the
		// overload below, so a change here needs the same change there.
		Integer messageType = 3;
		Integer messageSource = 3;
		Integer clientType = 10;
		data.put("logId", logId);
		data.put("timestamp", timestamp);
		data.put("messageType", messageType);
		data.put("messageSource", messageSource);
		data.put("clientType", clientType);

		// 创建子数据--api网关错误
		String apiGetWay_method = params.get("_mt");
		String apiGetWay_version = params.get("_version");
		String apiGetWay_applicationKey = params.get("_akey");
		Integer apiGetWay_returncode = Abcode.getCode();
		data.put("apiGetWay.method", apiGetWay_method);
		data.put("apiGetWay.version", apiGetWay_version);
		data.put("apiGetWay.applicationKey", apiGetWay_applicationKey);
		data.put("apiGetWay.returncode", apiGetWay_returncode);

		return data;
	}

	/**
	 * 
	 * <p>描述: 从网关请求封装data数据(重载)</p>
	 */
	public static Map<String, Object> params2ApiCallData(String method, String version, String applicationKey, AbstractReturnCode Abcode) {
		Map<String, Object> data = Maps.newHashMap();

		// 创建数据data
		String logId = IdKit.getIntricateUUID();
		String timestamp = DateKit.DateTime2Str(new Date(), DateKit.getSampleTimeFormat());
		Integer messageType = 3;
		Integer messageSource = 3;
		Integer clientType = 10;
		data.put("logId", logId);
		data.put("timestamp", timestamp);
		data.put("messageType", messageType);
		data.put("messageSource", messageSource);
		data.put("clientType", clientType);

		// 创建子数据--api网关错误
		Integer apiGetWay_returncode = Abcode.getCode();
		data.put("apiGetWay.method", method);
		data.put("apiGetWay.version", version);
		data.put("apiGetWay.applicationKey", applicationKey);
		data.put("apiGetWay.returncode", apiGetWay_returncode);

		return data;
	}

	/**
	 * 
	 * <p>描述: 获取logstash访问链接地址</p>
	 */
	public static String getLogstashUrl(String environment) {

		String tempEnvironment = environment;
		// A blank environment falls back to the formal environment.
		if (StrKit.isBlank(environment)) {
			tempEnvironment = EnvironmentType.FORMAL.name();
		}

		Object LogstashUrl = "";
		// Upper-casing lets "dev" or "Test" match, but any other name makes valueOf throw
		// IllegalArgumentException before a URL is looked up.
		switch (EnvironmentType.valueOf(tempEnvironment.toUpperCase())) {
		case DEV:// 开发环境
			LogstashUrl = DataCacheKit.getDataCacheByKey(LogstashConstant.LOGSTASH_URL_DEV);
			break;
		case TEST:// 测试环境
			LogstashUrl = DataCacheKit.getDataCacheByKey(LogstashConstant.LOGSTASH_URL_TEST);
			break;
		case FORMAL:// 正式环境
			LogstashUrl = DataCacheKit.getDataCacheByKey(LogstashConstant.LOGSTASH_URL_FORMAL);
			break;
		default:
			LogstashUrl = DataCacheKit.getDataCacheByKey(LogstashConstant.LOGSTASH_URL_FORMAL);
			break;
		}
		// The cached value is an Object, so it is converted to a String for the caller.
		return ConvertUtils.toStr(LogstashUrl);
	}
}

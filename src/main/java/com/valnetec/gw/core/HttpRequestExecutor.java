/*
 * Serves a parameter-style gateway request by forwarding it over HTTP. It resets the per-thread
 * ApiContext, parses parameters and headers, checks the request, then looks up the backend URL for
 * the context's method, version and environment and forwards it. The backend reply is mapped onto
 * a return code plus data in the context, which doWrite sends back. Every request that passes the
 * check also posts a call record to Logstash on a shared three-thread pool. Instances live in a
 * ThreadLocal filled by createIfNull.
 */
package com.valnetec.gw.core;

import com.alibaba.fastjson.JSON;
import com.valnetec.gw.core.support.RequestExecutorUtils;
import com.valnetec.gw.entity.AbstractReturnCode;
import com.valnetec.gw.entity.ApiContext;
import com.valnetec.gw.entity.ApiReturnCode;
import com.valnetec.gw.factory.ApiGetWayFactory;
import com.valnetec.gw.kit.HttpClientKit;
import com.valnetec.gw.kit.LogstashKit;
import com.valnetec.gw.kit.StrKit;
import com.ovopark.cloud.core.kit.LogKit;
import com.ovopark.cloud.core.utils.ConvertUtils;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpRequestExecutor {

	private final static Logger logger = LoggerFactory.getLogger(HttpRequestExecutor.class);

	// one executor per thread
	private static final ThreadLocal<HttpRequestExecutor> executor = new ThreadLocal<HttpRequestExecutor>();

	private static final HttpClientKit httpClient = HttpClientKit.init();
	
	/**
	 * All requests share these three threads, so log posts queue here instead of holding up
	 * replies.
	 */
	private static final ExecutorService threadPool = Executors.newFixedThreadPool(3);

	public static HttpRequestExecutor get() {
		return executor.get();
	}

	/**
	 * Returns true only when a new instance was stored for this thread; a factory failure is
	 * rethrown unchecked and leaves the slot empty.
	 */
	public static boolean createIfNull() {
		HttpRequestExecutor exe = executor.get();
		if (exe == null) {
			try {
				exe = ApiGetWayFactory.createHttpRequest();
				LogKit.info("~======线程池资源不够=====");
			} catch (Exception e) {
				throw new RuntimeException("load http request executor failed. ", e);
			}
			executor.set(exe);
			return true;
		}
		return false;
	}

	public void processRequest(HttpServletRequest request, HttpServletResponse response) {
		boolean fatalError = false;
		long current = System.currentTimeMillis();
		AbstractReturnCode Abcode = null;
		ApiContext apiContext = ApiGetWayFactory.getApiContext();
		Map<String, String> headers = null;
		try {
			// Clearing first keeps fields from an earlier request out of this one before the start
			// time is set.
			apiContext.clear();
			apiContext.startTime = current;
			// parse requests
			Map<String, String> requestMap = RequestExecutorUtils.parseParameters2Map(apiContext, request, response);
			headers = RequestExecutorUtils.getHeaders(request);
			apiContext.requestMap = requestMap;
			// generate response
			RequestExecutorUtils.setResponseHeader(apiContext, request, response);
			Abcode = RequestExecutorUtils.doCheck(apiContext);
		} catch (Exception e) {
			logger.error("init request failed.", e);
			fatalError = true;
		}
		try {
			// A null Abcode left by a failed first block throws here and is caught below, so that
			// request still gets a 400.
			if (Abcode.getCode() == ApiReturnCode.SUCCESS_CODE) {
				String method = apiContext.method;
				String version = apiContext.version;
				String environment = apiContext.environment;
				// Unlike the JSON executor, the environment is taken from the parsed context
				// rather than read from a header here.
				String callback_url = RequestExecutorUtils.findCallBackUrl(method, version, environment);
				if (StrKit.isBlank(callback_url)) {
					Abcode = ApiReturnCode.METHOD_NOTEXIST;
				} else {

                   String result = RequestExecutorUtils.doForward(callback_url, apiContext, headers);
                   LogKit.info("~apigetway result:" + result);
                   // A blank result keeps the successful check code with no data.
                   if(!StrKit.isBlank(result)){
                	   // The sentinel strings from doForward become return codes; an unsupported
                	   // mode keeps its name and code but gets a longer description.
                	   if(result.equals("APIGETWAY_HTTP_ERROR")){
                		   Abcode = ApiReturnCode.REQUEST_TIMEOUT;
                		  
                	   }else if(result.equals("REQUESTMODE_NOT_SUPPORT")){
                		   Abcode = ApiReturnCode.REQUESTMODE_NOT_SUPPORT;
                		   String desc = Abcode.getDesc() + ",m.api仅支持get,post请求";
                		   Abcode = new ApiReturnCode(desc, Abcode.getName(), Abcode.getCode());
                	   } else{
	                       // Missing fields default to "成功", "SUCCESS" and SUCCESS_CODE; a reply
	                       // that is not JSON throws and ends in a 400.
	                       Map<String,Object> resultMap = (Map<String,Object>) JSON.parseObject(result, Map.class);
	                       apiContext.data = resultMap.get("data");                    
	                       Abcode = new ApiReturnCode(ConvertUtils.toStr(resultMap.get("result"), "成功"), ConvertUtils.toStr(resultMap.get("codename"), "SUCCESS"),
	                               ConvertUtils.toInt(resultMap.get("code"), ApiReturnCode.SUCCESS_CODE));
                	   }
                   }
				}
			           
     			// The record uses the full request map and the final code, including
     			// METHOD_NOTEXIST when no URL was found.
     			Map<String,Object> params = LogstashKit.params2ApiCallData(apiContext.requestMap, Abcode);
     			final String LogstashUrl = LogstashKit.getLogstashUrl(apiContext.environment);             	
     			threadPool.execute(new Runnable(){
					@Override
					public void run() {
						httpClient.doPost(LogstashUrl, params);
					}
     			});
			}
		} catch (Exception e) {
			logger.error("api execute error.", e);
			fatalError = true;
		} finally {
			if (fatalError) {
				try {
					response.sendError(HttpServletResponse.SC_BAD_REQUEST, "Bad Request");
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				// Written for every non-fatal outcome, whether success or failure.
				RequestExecutorUtils.doWrite(apiContext, Abcode, response);
			}
		}
	}
}

/*
 * Handles a parameter-style gateway request aimed at a Dubbo backend. It resets the per-thread
 * ApiContext, parses parameters and headers, sets response headers and runs the shared check; on
 * success it prepares a generic Dubbo reference against the registry address given to
 * createIfNull. That address sits in a static field, so whichever thread last created an executor
 * sets it for all threads. Registry settings are cached in a static map under one fixed key, and
 * the time taken is stored in the context's costTime.
 */
package com.valnetec.gw.core;

import com.alibaba.dubbo.config.ApplicationConfig;
import com.alibaba.dubbo.config.ReferenceConfig;
import com.alibaba.dubbo.config.RegistryConfig;
import com.alibaba.dubbo.rpc.RpcContext;
import com.valnetec.gw.comm.CommonParameter;
import com.valnetec.gw.core.support.RequestExecutorUtils;
import com.valnetec.gw.dubbo.DubboExtProperty;
import com.valnetec.gw.entity.AbstractReturnCode;
import com.valnetec.gw.entity.ApiContext;
import com.valnetec.gw.entity.ApiMethodCall;
import com.valnetec.gw.entity.ApiReturnCode;
import com.valnetec.gw.factory.ApiGetWayFactory;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpRequestDubboExecutor {

	final static Logger logger = LoggerFactory.getLogger(HttpRequestDubboExecutor.class);
	// one executor per thread
	private static final ThreadLocal<HttpRequestDubboExecutor> executor = new ThreadLocal<HttpRequestDubboExecutor>();
	public static HttpRequestDubboExecutor get() {
		return executor.get();
	}
	private static String ZkAddress;
	/** 相关上下文(基于每次的请求) */
	private final ApiContext apiContext = ApiGetWayFactory.getApiContext();
	/** ReferenceConfig 缓存主键 */
	static final String referencekey = "cloud-referenceConfig";
	static final String registrykey = "cloud-registryConfig";
	/** 获取请求上下文 */
	public ApiContext getApiContext() {
		return apiContext;
	}
	/**
	 * RegistryConfig 缓存
	 */
	private static Map<String, RegistryConfig> registryConfigCache = new ConcurrentHashMap<>();
	/**
	 * Read under referencekey in executeApiCall; a new ReferenceConfig is built whenever this
	 * lookup finds nothing.
	 */
	private static Map<String, ReferenceConfig> referenceCache = new ConcurrentHashMap<>();
	
	/**
	 * The address is stored only when this thread has no instance yet; later calls with another
	 * address change nothing for this thread.
	 */
	public static boolean createIfNull(String zkAddress) {
		HttpRequestDubboExecutor exe = executor.get();
		if (exe == null) {
			try {
				ZkAddress = zkAddress;
				exe = ApiGetWayFactory.createHttpRequestDubbo();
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
			// Leftover state is cleared before the start time is recorded.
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
			// If the first block threw, Abcode is still null, so this line throws and the catch
			// below keeps the request on the 400 path.
			if (Abcode.getCode() == ApiReturnCode.SUCCESS_CODE) {
				try {
					executeApiCall(apiContext, request, response);
				} finally {
					long now = System.currentTimeMillis();
					apiContext.costTime = (int) (now - apiContext.startTime);
				}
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
			} else if (Abcode.getCode() != ApiReturnCode.SUCCESS_CODE) {
				RequestExecutorUtils.doWrite(apiContext, Abcode, response);
			}
		}
	}

	private void parseMethodInfo(ApiContext apiContext, HttpServletRequest request) {
		// The call record gets only the businessId request parameter.
		ApiMethodCall call = new ApiMethodCall(null);
		call.businessId = request.getParameter(CommonParameter.businessId);
		apiContext.apiCallInfo = call;
	}

	/** Api调用 */
	@SuppressWarnings("unchecked")
	private void executeApiCall(ApiContext apiContext, HttpServletRequest request, HttpServletResponse response) {
		// 用于设置Client服务提供者的参数
		DubboExtProperty.setClientCallerToAttachment(apiContext);
		// Clears any future left on this thread's RpcContext by an earlier call.
		RpcContext.getContext().setFuture(null);

		ApplicationConfig application = new ApplicationConfig();

		application.setName("cloudApigetway");
		
		// A newly built reference gets a 30-second timeout and this call's ApplicationConfig.
		ReferenceConfig reference = referenceCache.get(referencekey);
		if (null == reference) {
			reference = new ReferenceConfig();
			reference.setTimeout(30000);
			reference.setApplication(application);
		}

		/**
		 * RegistryConfig
		 */
		RegistryConfig registry = registryConfigCache.get(registrykey);
		// The registry is built once with the static ZkAddress and reused by every later call,
		// whatever address a thread was given afterwards.
		if (null == registry) {
			registry = new RegistryConfig();
			registry.setAddress(ZkAddress);
			registry.setProtocol("dubbo");
			registryConfigCache.put(registrykey, registry);
		}
		reference.setRegistry(registry);
		// Zero retries means a failed call is not repeated.
		reference.setRetries(0);
		reference.setInterface("xxxx.xx.xxService");
		
		// Generic mode lets the reference be used without the interface class on the classpath.
		reference.setGeneric(true);
	}

}

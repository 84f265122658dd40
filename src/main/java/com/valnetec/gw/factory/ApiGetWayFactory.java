/*
 * Hands out one shared instance of each of four request executors and a fresh ApiContext per call.
 * Each executor lives in its own single-constant enum, so it is built once, when that enum is
 * first initialised by the first call to its create method. The JVM's class-initialisation
 * guarantees cover concurrent first calls.
 */
package com.valnetec.gw.factory;

import com.valnetec.gw.core.HttpJsonExecutor;
import com.valnetec.gw.core.HttpRequestDubboExecutor;
import com.valnetec.gw.core.HttpRequestExecutor;
import com.valnetec.gw.core.HttpRequestFileExecutor;
import com.valnetec.gw.entity.ApiContext;

/**
 * 
 * <p>描述: API网关反调操作工厂</p>
 * <p>详细描述: API网关反调操作工厂</p>
 */
public class ApiGetWayFactory {

	private enum HttpRequest {

		instance;

		/**
		 * Built in the enum constructor and never reassigned, so every createHttpRequest call
		 * returns this same object.
		 */
		private HttpRequestExecutor exe;

		private HttpRequest() {
			exe = new HttpRequestExecutor();
		}

		private HttpRequestExecutor init() {
			return exe;
		}
	}

	private enum HttpRequestDubbo {

		instance;

		private HttpRequestDubboExecutor exe;

		private HttpRequestDubbo() {
			exe = new HttpRequestDubboExecutor();
		}

		private HttpRequestDubboExecutor init() {
			return exe;
		}
	}

	private enum HttpRequestFile {

		instance;

		private HttpRequestFileExecutor exe;

		private HttpRequestFile() {
			exe = new HttpRequestFileExecutor();
		}

		private HttpRequestFileExecutor init() {
			return exe;
		}
	}
	
	private enum HttpJson  {

		instance;

		private HttpJsonExecutor exe;

		private HttpJson() {
			exe = new HttpJsonExecutor();
		}

		private HttpJsonExecutor init() {
			return exe;
		}
	}

	/**
	 * 
	 * <p>描述: 创建Web请求执行对象</p>
	 * <p>详细描述: 创建Web请求执行对象</p><br/>
	 */
	public static HttpRequestExecutor createHttpRequest() {
		return HttpRequest.instance.init();
	}
	
	/**
	 * 
	 * <p>描述: 创建Web请求执行对象</p>
	 * <p>详细描述: 创建Web请求执行对象</p><br/>
	 */
	public static HttpRequestDubboExecutor createHttpRequestDubbo() {
		return HttpRequestDubbo.instance.init();
	}

	/**
	 * 
	 * <p>描述: 创建Web请求文件执行对象</p>
	 * <p>详细描述: 创建Web请求文件执行对象</p><br/>
	 */
	public static HttpRequestFileExecutor createHttpRequestFile() {
		return HttpRequestFile.instance.init();
	}
	
	/**
	 * 
	 * <p>描述: 创建Web请求json执行对象</p>
	 * <p>详细描述: 创建Web请求json执行对象</p><br/>
	 */
	public static HttpJsonExecutor createHttpJson() {
		return HttpJson.instance.init();
	}

	/**
	 * 
	 * <p>
	 * 描述: 创建网关全局参数
	 * </p>
	 * <p>
	 * 详细描述: 创建网关全局参数
	 * </p>
	 */
	public static ApiContext getApiContext() {
		// Unlike the executors, a new ApiContext is created on every call, so per-request state is
		// not shared between callers.
		return new ApiContext();
	}
}

/*
 * Boots Spring Boot with bean scanning over two package roots and routes three paths to their
 * executors: /m.api, /json.api and /dubbo.api. Each handler calls createIfNull on its executor
 * class, then get().processRequest with the servlet request and response. Because the handlers
 * return void, whatever the executor wrote is the whole answer. Only the Dubbo executor is given a
 * setting, the getZkAddress value from ApiGetWayConfig.create().
 */
package com.valnetec.gw;

import com.valnetec.gw.core.HttpJsonExecutor;
import com.valnetec.gw.core.HttpRequestDubboExecutor;
import com.valnetec.gw.core.HttpRequestExecutor;
import com.valnetec.gw.core.config.ApiGetWayConfig;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * <p>描述: API网关启动类</p>
 * <p>详细描述: 启动Spring，把每个请求交给对应的执行器，执行器自行写出应答</p>
 */
@SpringBootApplication(scanBasePackages = {"com.valnetec.gw", "com.ovopark.cloud"})
@RestController
public class ApiGetWayApplication {

	public static void main(String[] args) {
		SpringApplication.run(ApiGetWayApplication.class, args);
	}

	// No HTTP method is named, so GET, POST and any other method reach this handler.
	@RequestMapping("/m.api")
	public void api(HttpServletRequest request, HttpServletResponse response) {
		HttpRequestExecutor.createIfNull();
		HttpRequestExecutor.get().processRequest(request, response);
	}

	@RequestMapping("/json.api")
	public void json(HttpServletRequest request, HttpServletResponse response) {
		HttpJsonExecutor.createIfNull();
		HttpJsonExecutor.get().processRequest(request, response);
	}

	@RequestMapping("/dubbo.api")
	public void dubbo(HttpServletRequest request, HttpServletResponse response) {
		HttpRequestDubboExecutor.createIfNull(ApiGetWayConfig.create().getZkAddress());
		HttpRequestDubboExecutor.get().processRequest(request, response);
	}
}

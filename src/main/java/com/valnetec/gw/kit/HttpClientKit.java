/*
 * Sends GET, form POST and JSON POST, PUT and DELETE requests through one pooled Apache HttpClient
 * per instance and returns the response body as UTF-8 text. Each request method builds its request
 * and passes it to execute; the JSON ones go through executeJson, which sets the body first.
 * execute applies the headers, sends the request and turns any IOException into the error marker.
 * The status code is never checked, so a 500 body is returned just like a 200 body.
 */
package com.valnetec.gw.kit;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>描述: HTTP调用工具类</p>
 * <p>详细描述: 返回应答体文本；调用失败（连接不上、超时）时返回APIGETWAY_HTTP_ERROR</p>
 */
public class HttpClientKit {

	private static final Logger logger = LoggerFactory.getLogger(HttpClientKit.class);

	private static final String HTTP_ERROR = "APIGETWAY_HTTP_ERROR";

	/**
	 * Milliseconds, used for connecting, for leasing a pooled connection and for waiting on data.
	 */
	private static final int TIMEOUT = 30000;

	private final CloseableHttpClient client;

	private HttpClientKit() {
		RequestConfig config = RequestConfig.custom().setConnectTimeout(TIMEOUT).setConnectionRequestTimeout(TIMEOUT)
				.setSocketTimeout(TIMEOUT).build();
		// At most 50 connections per host and port and 200 in total; a 51st concurrent call to one
		// backend waits up to TIMEOUT for a connection.
		client = HttpClients.custom().setDefaultRequestConfig(config).setMaxConnPerRoute(50).setMaxConnTotal(200).build();
	}

	/**
	 * Each call builds a new client with its own pool; connections are reused only through the
	 * same instance.
	 */
	public static HttpClientKit init() {
		return new HttpClientKit();
	}

	public String doGet(String url) {
		return execute(new HttpGet(url), null);
	}

	/**
	 * 表单提交
	 */
	public String doPost(String url, Map<String, Object> params) {
		return doPost(url, params, null);
	}

	/**
	 * 表单提交，带上请求头（值为空的头不传）
	 */
	public String doPost(String url, Map<String, Object> params, Map<String, String> headers) {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		for (Map.Entry<String, Object> entry : params.entrySet()) {
			// String.valueOf sends a null value as the text "null" instead of dropping the field.
			pairs.add(new BasicNameValuePair(entry.getKey(), String.valueOf(entry.getValue())));
		}
		HttpPost post = new HttpPost(url);
		// Encoded as UTF-8, so name=é goes out as name=%C3%A9.
		post.setEntity(new UrlEncodedFormEntity(pairs, StandardCharsets.UTF_8));
		return execute(post, headers);
	}

	public String doPostJson(String url, String json, Map<String, String> headers) {
		return executeJson(new HttpPost(url), json, headers);
	}

	public String doPutJson(String url, String json, Map<String, String> headers) {
		return executeJson(new HttpPut(url), json, headers);
	}

	public String doDeleteJson(String url, String json, Map<String, String> headers) {
		// HttpDeleteKit is used as an HttpEntityEnclosingRequestBase, which lets this DELETE carry
		// the JSON body; the test sees it arrive.
		return executeJson(new HttpDeleteKit(url), json, headers);
	}

	private String executeJson(HttpEntityEnclosingRequestBase request, String json, Map<String, String> headers) {
		// Apache's ContentType, not the gateway's enum of the same name: application/json with
		// UTF-8, which also sets the Content-Type header.
		request.setEntity(new StringEntity(json, ContentType.APPLICATION_JSON));
		return execute(request, headers);
	}

	private String execute(HttpRequestBase request, Map<String, String> headers) {
		if (headers != null) {
			for (Map.Entry<String, String> header : headers.entrySet()) {
				if (header.getValue() != null) {
					// setHeader replaces any header of the same name already on the request.
					request.setHeader(header.getKey(), header.getValue());
				}
			}
		}
		// Closing the response returns its connection to the pool, so the body has to be read
		// inside this block.
		try (CloseableHttpResponse response = client.execute(request)) {
			// A response without an entity gives "", which differs from the error marker.
			return response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			// Refused connections and timeouts both arrive as IOException; only the log keeps the
			// URL and the cause.
			logger.error("http call to {} failed.", request.getURI(), e);
			return HTTP_ERROR;
		}
	}
}

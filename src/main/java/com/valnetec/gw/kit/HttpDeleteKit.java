/*
 * Defines an HTTP DELETE request that can carry a request body, because it extends the
 * entity-enclosing base class.
 */
package com.valnetec.gw.kit;

import java.net.URI;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;

/**
 * <p>描述: delete请求自定义类</p>
 * <p>详细描述: DELETE 请求自定义请求类，该类键入 HttpEntityEnclosingRequestBase，用于处理HTTP DELETE 请求 </p>
 */
public class HttpDeleteKit extends HttpEntityEnclosingRequestBase {

	public final static String METHOD_NAME = "DELETE";

	@Override
	public String getMethod() {
		return METHOD_NAME;
	}

	public HttpDeleteKit(final String uri) {
		super();
		// URI.create throws IllegalArgumentException if the string is not a valid URI.
		setURI(URI.create(uri));
	}

	public HttpDeleteKit(final URI uri) {
		super();
		setURI(uri);
	}

	public HttpDeleteKit() {
		super();
	}
}

/*
 * Property names of the Logstash URL for the test, dev and formal environments; the environment
 * request header picks among them.
 */
package com.valnetec.gw.core.config;

/**
 * <p>描述: logstash地址的配置名，也是缓存主键</p>
 */
public class LogstashConstant {

	public static final String LOGSTASH_URL_TEST = "Logstash.url.test";

	public static final String LOGSTASH_URL_DEV = "Logstash.url.dev";

	public static final String LOGSTASH_URL_FORMAL = "Logstash.url.formal";
}

/*
 * Copies the three per-environment Logstash URLs from Spring properties into DataCacheKit once the
 * bean is built. They are stored under LogstashConstant keys so other code can read them from that
 * cache.
 */
package com.valnetec.gw.component;

import com.valnetec.gw.core.config.LogstashConstant;
import com.valnetec.gw.kit.DataCacheKit;
import com.google.common.collect.Maps;

import java.util.Map;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class InitConfigure {

	@Value("${Logstash.url.test}")
	private String LogstashUrlTest;
	@Value("${Logstash.url.dev}")
	private String LogstashUrlDev;
	@Value("${Logstash.url.formal}")
	private String LogstashUrlFormal;	
	
    @PostConstruct
    public void init(){

		Map<String, Object> cacheMap = Maps.newHashMap();
		cacheMap.put(LogstashConstant.LOGSTASH_URL_TEST, LogstashUrlTest);
		cacheMap.put(LogstashConstant.LOGSTASH_URL_DEV, LogstashUrlDev);
		cacheMap.put(LogstashConstant.LOGSTASH_URL_FORMAL, LogstashUrlFormal);
		// The whole map is handed over in one call after all three entries are in place.
		DataCacheKit.setDataCache(cacheMap);
    }	
}

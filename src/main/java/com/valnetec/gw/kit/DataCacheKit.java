/*
 * Process-wide map filled by setDataCache and read by key; each call merges into it and keeps keys
 * from earlier calls.
 */
package com.valnetec.gw.kit;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * <p>描述: 启动时加载的数据缓存</p>
 */
public class DataCacheKit {

	private static final Map<String, Object> dataCache = new ConcurrentHashMap<String, Object>();

	public static void setDataCache(Map<String, Object> cacheMap) {
		for (Map.Entry<String, Object> entry : cacheMap.entrySet()) {
			// ConcurrentHashMap rejects null values, so such entries are skipped and later read
			// back as null.
			if (entry.getValue() != null) {
				dataCache.put(entry.getKey(), entry.getValue());
			}
		}
	}

	public static Object getDataCacheByKey(String key) {
		return dataCache.get(key);
	}
}

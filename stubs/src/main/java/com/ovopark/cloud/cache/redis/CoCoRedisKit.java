/*
 * Stand-in for the outside library's CoCoRedisKit, which no registry serves: reads a value from the
 * Redis server that spring.redis.* names, through Spring's StringRedisTemplate.
 */
package com.ovopark.cloud.cache.redis;

import com.ovopark.cloud.core.utils.ToolSpring;

import org.springframework.data.redis.core.StringRedisTemplate;

public class CoCoRedisKit {

	public static String get(String key) {
		return ((StringRedisTemplate) ToolSpring.getBean("stringRedisTemplate")).opsForValue().get(key);
	}
}

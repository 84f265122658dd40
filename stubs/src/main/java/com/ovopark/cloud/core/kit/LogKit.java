/*
 * Stand-in for the outside library's LogKit, which no registry serves: only the member the gateway
 * calls, logging through slf4j.
 */
package com.ovopark.cloud.core.kit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogKit {

	private static final Logger logger = LoggerFactory.getLogger(LogKit.class);

	public static void info(String message) {
		logger.info(message);
	}
}

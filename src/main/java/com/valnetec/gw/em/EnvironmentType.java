package com.valnetec.gw.em;

/**
 * 
 * <p>
 * 描述: 环境配置枚举
 * </p>
 * 
 * <p>
 * 详细描述: 环境配置枚举
 * </p>
 */
public enum EnvironmentType {
	/**
	 * LogstashKit resolves names case-insensitively via valueOf(toUpperCase()), so renaming a
	 * constant breaks existing settings.
	 */
	DEV, TEST, FORMAL;
}

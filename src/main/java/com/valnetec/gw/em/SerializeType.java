package com.valnetec.gw.em;

/**
 * 
 * <p>
 * 描述: 格式化类型枚举
 * </p>
 * 
 * <p>
 * 详细描述: 格式化类型枚举<br/>
 * json/xml/paintext
 * </p>
 */
public enum SerializeType {
	/**
	 * Matched by name, so the spelling PAILNTEXT must stay as is wherever it is referenced.
	 */
	JSON, XML, PAILNTEXT;
}

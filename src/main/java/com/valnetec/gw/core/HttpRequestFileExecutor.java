package com.valnetec.gw.core;

/**
 * <p>描述: Web请求文件执行对象</p>
 */
public class HttpRequestFileExecutor {
}

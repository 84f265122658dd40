package com.valnetec.gw.entity;

/**
 * <p>描述: 接口方法信息</p>
 */
public class ApiMethodInfo {
}

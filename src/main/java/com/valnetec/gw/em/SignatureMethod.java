package com.valnetec.gw.em;

/**
 * <p>描述: 签名方式</p>
 */
public enum SignatureMethod {
	/**
	 * MD5 is the only signature method this enum defines.
	 */
	MD5;
}

package com.valnetec.gw.comm;

/**
 * Request parameter names the gateway reads; all start with an underscore so they stay apart from
 * business parameters.
 */
public interface CommonParameter {
    static final String  format = "_format";
    static final String  timestamp = "_timestamp";
    static final String  location = "_lo";
    static final String  token = "_tk";
    static final String  stoken = "_stk";
    /**
     * Together with _version this forms the lookup key for the forward target.
     */
    static final String  method = "_mt";
    static final String  signature = "_sig";
    static final String  applicationId = "_aid";
    static final String  applicationKey = "_akey";
    static final String  applicationSecret = "_asid";
    static final String  businessId = "_bid";
    static final String  callId = "_cid";
    static final String  deviceId = "_did";
    static final String  cookieDeviceId = "_da";
    static final String  userId = "_uid";
    static final String  versionCode = "_vc";
    static final String  signatureMethod = "_sm";
    static final String  jsonpCallback = "_cb";
    
    static final String thirdPartyId = "_tpid";//第三方ID
    static final String channel = "_ch";//接入渠道
    static final String callback_url = "_callback_url";
    /**
     * Must match a RequestModeType constant ignoring case, or the forward throws.
     */
    static final String requestMode = "_requestMode";
    static final String version = "_version";
    
    
}

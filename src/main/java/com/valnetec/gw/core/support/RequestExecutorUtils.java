/*
 * Static helpers behind the gateway's request handling. They copy request headers and parameters
 * into an ApiContext and validate the signing parameters in a fixed order. They also look up a
 * backend URL in Redis by method and version, forward the call over one shared HTTP client, and
 * write the wrapped result. Settings come from the shared ApiGetWayConfig. The fields that the
 * parse methods store in the context are the ones that doCheck, doForward and doWrite later read.
 * doWrite sets no content type, so setResponseHeader or setResponse must do that before the body
 * is written.
 */
package com.valnetec.gw.core.support;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.valnetec.gw.bean.AuthUser;
import com.valnetec.gw.comm.CommonParameter;
import com.valnetec.gw.core.config.ApiGetWayConfig;
import com.valnetec.gw.em.RequestModeType;
import com.valnetec.gw.em.SerializeType;
import com.valnetec.gw.em.SignatureMethod;
import com.valnetec.gw.entity.AbstractReturnCode;
import com.valnetec.gw.entity.ApiContext;
import com.valnetec.gw.entity.ApiGetWay;
import com.valnetec.gw.entity.ApiReturnCode;
import com.valnetec.gw.entity.GetWayResponse;
import com.valnetec.gw.entity.ResponseStat;
import com.valnetec.gw.kit.DateKit;
import com.valnetec.gw.kit.HttpClientKit;
import com.valnetec.gw.kit.IpKit;
import com.valnetec.gw.kit.StrKit;
import com.valnetec.gw.utils.LazyUtils;
import com.valnetec.gw.utils.SignUtils;
import com.google.common.base.Enums;
import com.google.common.collect.Maps;
import com.ovopark.cloud.cache.redis.CoCoRedisKit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RequestExecutorUtils {
    private static final Logger logger = LoggerFactory.getLogger(RequestExecutorUtils.class);

    /**
     * One HTTP client shared by all executors.
     */
    private static final HttpClientKit httpClient=HttpClientKit.init();

    /**
     * Prefix of the Redis keys that map a method and version to a backend URL.
     */
    static final String OpenMethod="open.method";

    @Deprecated
    public static void parseParameters(ApiContext context, HttpServletRequest request, HttpServletResponse response) {
        // 请求信息相关
        context.agent = request.getHeader("User-Agent");
        context.referer = request.getHeader("Referer");
        context.clientIP = IpKit.getClientIp(request);
        // Without a client _cid, one is built from the server hash, the thread id and
        // context.startTime, in the form "a:<hash>|t:42|s:<start>".
        String _cid = request.getParameter("_cid");
        if(StrKit.isBlank(_cid)){
            _cid = "a:"+ApiGetWayConfig.create().getServerAddress()
                    +"|t:"+Thread.currentThread().getId()
                    +"|s:"+context.startTime;
        }
        context.cid = _cid;
        context.host = request.getHeader("host");
        context.versionCode = request.getParameter("_vc");
        context.deviceIdStr = request.getParameter("_did");
        context.uid = request.getParameter("_uid");
        context.token = request.getParameter("_tk");
        // 接口请求参数相关
        context.method = request.getParameter("_mt");
        context.version = request.getParameter("_version");
    }

    /**
     * Fills the per-request fields of context: client info, call id, the signing parameters and
     * the environment header. It also returns every non-blank request parameter. doCheck(context)
     * reads these fields and verifies the signature over the returned map once it is stored as
     * context.requestMap.
     */
    public static ConcurrentHashMap<String, String> parseParameters2Map(ApiContext context, HttpServletRequest request, HttpServletResponse response) {
        ConcurrentHashMap<String,String> requestMap = new ConcurrentHashMap<String,String>();
        // 请求信息相关
        context.agent = request.getHeader("User-Agent");
        context.referer = request.getHeader("Referer");
        context.clientIP = IpKit.getClientIp(request);
        String _cid = request.getParameter("_cid");
        if(StrKit.isBlank(_cid)){
            // Same call-id fallback as the deprecated parser; two requests get the same generated
            // id only if they share thread id and start time on one server.
            _cid = "a:"+ApiGetWayConfig.create().getServerAddress()+"|t:"+Thread.currentThread().getId()+"|s:"+context.startTime;
        }
        context.cid = _cid;
        context.host = request.getHeader("host");
        context.versionCode = request.getParameter("_vc");
        context.deviceIdStr = request.getParameter("_did");
        context.uid = request.getParameter("_uid");
        context.token = request.getParameter("_tk");
        // 接口请求参数相关
        context.method = request.getParameter("_mt");
        context.version = request.getParameter("_version");
        context.requestMode = request.getParameter("_requestMode");
        context.applicationId = request.getParameter("_aid");
        context.applicationKey = request.getParameter("_akey");
        context.signatureMethod = request.getParameter("_sm");
        context.timestamp = request.getParameter("_timestamp");
        context.signature = request.getParameter("_sig");
        // The environment value can select the environment-specific Redis key in
        // findCallBackUrl(method, version, environment).
        context.environment = request.getHeader(CommonParameter.Environment);

        requestMap = packageConcurrentData(request);
        return requestMap;
    }

    public static void setResponseHeader(ApiContext context, HttpServletRequest request, HttpServletResponse response) {
        setOriginHeaders(request, response);

        // JSON gives application/json, or application/javascript when a JSONP callback is set; XML
        // gives application/xml; any other format leaves the content type unset. A null format
        // makes this switch throw NullPointerException.
        switch (context.format) {
            case JSON:
                if(context.jsonpCallback == null) {
                    response.setContentType("application/json; charset=utf-8");
                } else {
                    response.setContentType("application/javascript; charset=utf-8");
                }
                break;
            case XML:
                response.setContentType("application/xml; charset=utf-8");
                break;
        }
    }

    /**
     * CORS headers for an origin on the whitelist.
     */
    private static void setOriginHeaders(HttpServletRequest request, HttpServletResponse response) {
        String origin = request.getHeader("Origin");
        // The Origin header must equal a whitelist entry exactly as written in the property. The
        // suffix values stored with each key are not used here, so a subdomain of a listed entry
        // does not match.
        if (origin != null && ApiGetWayConfig.create().getOriginWhiteList().containsKey(origin)) {
            response.setHeader("Access-Control-Allow-Origin", origin);
            response.addHeader("Access-Control-Allow-Method", "POST, GET");
            response.setHeader("Access-Control-Allow-Credentials", "true");
        }
    }

    /**
     * For callers that choose the content type themselves; the same origin check runs first.
     */
    public static void setResponse(String contentType, HttpServletRequest request, HttpServletResponse response) {
        setOriginHeaders(request, response);
        response.setContentType(contentType);
    }

    /**
     * 参数校验
     */
    @Deprecated
    public static AbstractReturnCode doCheck(ApiContext context, HttpServletRequest request) {
        //校验接口方法
        String method = request.getParameter("_mt");
        // Checks run in a fixed order and the first failure is returned, so a request missing both
        // _mt and _aid reports METHOD_NOTNULL.
        if (StrKit.isBlank(method)) {
            return ApiReturnCode.METHOD_NOTNULL;
        }
        //校验appid
        String applicationId = request.getParameter("_aid");
        if (StrKit.isBlank(applicationId)) {
            return ApiReturnCode.APPLICATIONID_NOTNULL;
        }

        if(!applicationId.equals(ApiGetWayConfig.create().getOpenSystemid())){
            return ApiReturnCode.APPLICATIONID_NOTSAME;
        }
        //校验key
        String applicationKey = request.getParameter("_akey");
        if (StrKit.isBlank(applicationKey)) {
            return ApiReturnCode.KEY_NOTNULL;
        }
        //校验请求模式
        String requestMode = request.getParameter("_requestMode");
        if (StrKit.isBlank(requestMode)) {
            return ApiReturnCode.REQUESTMODE_NOTNULL;
        }
        //校验签名方式
        String signatureMethod = request.getParameter("_sm");
        if (StrKit.isBlank(signatureMethod)) {
            return ApiReturnCode.SIGN_METHOD_NOTNULL;
        }
        // The value is matched against SignatureMethod constant names after upper-casing, so
        // lowercase input is accepted; Enums.getIfPresent gives an absent Optional instead of
        // throwing.
        if (!Enums.getIfPresent(SignatureMethod.class, signatureMethod.toUpperCase()).isPresent()) {
            return ApiReturnCode.SIGN_TYPE_NOTEXIST;
        }
        //校验接口版本
        String version = request.getParameter("_version");
        if (StrKit.isBlank(version)) {
            return ApiReturnCode.VERSION_NOTNULL;
        }
        //校验序格式
        String format = request.getParameter("_format");
        // A missing _format counts as json, so only an explicitly given unknown format fails.
        format = StrKit.isBlank(format) ? "json" : format;
        if (!Enums.getIfPresent(SerializeType.class, format.toUpperCase()).isPresent()) {
            return ApiReturnCode.FORMAT_TYPE_NOTEXIST;
        }
        String timestamp = request.getParameter("_timestamp");
        if (StrKit.isBlank(timestamp)) {
            return ApiReturnCode.TIMESTAMP_NOTNULL;
        }
        if (!DateKit.isValidDate(timestamp, DateKit.getSampleTimeFormat())) {
            return ApiReturnCode.TIMESTAMP_FORMAT_ERROR;
        }

        //校验key有效性
        AuthUser authUser = LazyUtils.load().getAuthUser(applicationId, applicationKey);
        if ( null == authUser ) {
            return ApiReturnCode.KEY_UNLAWFUL;
        }
        //校验签名
        String signature = request.getParameter("_sig");
        if (StrKit.isBlank(signature)) {
            return ApiReturnCode.SIGN_NOTNULL;
        }
        //是否过期，每次校验过期时间，如果过期，放弃签名校验，节省性能。
        if (authUser.getIfexpire() == 2) {//过期
            return ApiReturnCode.KEY_HAS_EXPIRED;
        }
        //签名校验
        if (!SignUtils.checkSign(signature, authUser.getApplication_secret(), signatureMethod, request)) {
            return ApiReturnCode.SIGN_WRONG;
        }
        return ApiReturnCode.SUCCESS;
    }

    /**
     * Same ordered checks as the request-based variant, but they read the fields that
     * parseParameters2Map or doCheck(ApiGetWay) stored in context. It returns SUCCESS only when
     * every check passes.
     */
    public static AbstractReturnCode doCheck(ApiContext context) {
        //校验接口方法
        String method = context.method;
        if (StrKit.isBlank(method)) {
            return ApiReturnCode.METHOD_NOTNULL;
        }
        //校验appid
        String applicationId = context.applicationId;
        if (StrKit.isBlank(applicationId)) {
            return ApiReturnCode.APPLICATIONID_NOTNULL;
        }
        // The application id must equal the single configured open system id. If that property is
        // missing, getOpenSystemid() is null and equals(null) is false, so every request stops
        // here.
        if(!applicationId.equals(ApiGetWayConfig.create().getOpenSystemid())){
            return ApiReturnCode.APPLICATIONID_NOTSAME;
        }
        //校验key
        String applicationKey = context.applicationKey;
        if (StrKit.isBlank(applicationKey)) {
            return ApiReturnCode.KEY_NOTNULL;
        }
        //校验请求模式
        String requestMode = context.requestMode;
        if (StrKit.isBlank(requestMode)) {
            return ApiReturnCode.REQUESTMODE_NOTNULL;
        }
        //校验签名方式
        String signatureMethod = context.signatureMethod;
        if (StrKit.isBlank(signatureMethod)) {
            return ApiReturnCode.SIGN_METHOD_NOTNULL;
        }
        if (!Enums.getIfPresent(SignatureMethod.class, signatureMethod.toUpperCase()).isPresent()) {
            return ApiReturnCode.SIGN_TYPE_NOTEXIST;
        }
        //校验接口版本
        String version = context.version;
        if (StrKit.isBlank(version)) {
            return ApiReturnCode.VERSION_NOTNULL;
        }
        //校验序格式
        String format = String.valueOf(context.format);
        if (!Enums.getIfPresent(SerializeType.class, format.toUpperCase()).isPresent()) {
            return ApiReturnCode.FORMAT_TYPE_NOTEXIST;
        }
        String timestamp = context.timestamp;
        if (StrKit.isBlank(timestamp)) {
            return ApiReturnCode.TIMESTAMP_NOTNULL;
        }
        if (!DateKit.isValidDate(timestamp,DateKit.getSampleTimeFormat())) {
            return ApiReturnCode.TIMESTAMP_FORMAT_ERROR;
        }

        //校验key有效性
        AuthUser authUser = LazyUtils.load().getAuthUser(applicationId, applicationKey);
        if ( null == authUser ) {
            return ApiReturnCode.KEY_UNLAWFUL;
        }
        //校验签名
        String signature = context.signature;
        if (StrKit.isBlank(signature)) {
            return ApiReturnCode.SIGN_NOTNULL;
        }
        //是否过期，每次校验过期时间，如果过期，放弃签名校验，节省性能。
        if (authUser.getIfexpire() == 2) {//过期
            return ApiReturnCode.KEY_HAS_EXPIRED;
        }
        //签名校验
        if (!SignUtils.checkSign(signature, authUser.getApplication_secret(), signatureMethod, context.requestMap)) {
            return ApiReturnCode.SIGN_WRONG;
        }
        return ApiReturnCode.SUCCESS;
    }

    /**
     * json.api的参数校验：与m.api相同的规则，data不参与签名
     */
    public static AbstractReturnCode doCheck(ApiGetWay getway) {
        ApiContext context = new ApiContext();
        context.method = getway.get_mt();
        context.version = getway.get_version();
        context.applicationId = getway.get_aid();
        context.applicationKey = getway.get_akey();
        context.requestMode = getway.get_requestMode();
        context.signatureMethod = getway.get_sm();
        context.timestamp = getway.get_timestamp();
        context.signature = getway.get_sig();
        // The signed map holds only those of these eight gateway fields that are non-blank, keyed
        // by the CommonParameter names; a blank field is left out and so takes no part in the
        // signature.
        String[][] fields = {{CommonParameter.method, context.method}, {CommonParameter.version, context.version},
                {CommonParameter.applicationId, context.applicationId}, {CommonParameter.applicationKey, context.applicationKey},
                {CommonParameter.requestMode, context.requestMode}, {CommonParameter.signatureMethod, context.signatureMethod},
                {CommonParameter.timestamp, context.timestamp}, {CommonParameter.signature, context.signature}};
        context.requestMap = new ConcurrentHashMap<String, String>();
        for (String[] field : fields) {
            if (StrKit.notBlank(field[1])) {
                context.requestMap.put(field[0], field[1]);
            }
        }
        return doCheck(context);
    }

    @Deprecated
    public static Map<String, Object> packageData(HttpServletRequest request) {
        Map<String, Object> record = new HashMap<String, Object>();
        Enumeration<String> enume = request.getParameterNames();
        while (enume.hasMoreElements()) {
            String name = enume.nextElement();
            if (StrKit.notBlank(request.getParameter(name))) {
                record.put(name, request.getParameter(name));
            }
        }
        return record;
    }

    /**
     * Copies each parameter whose first value is non-blank; for a repeated parameter getParameter
     * gives only the first value. A blank value is dropped, so a client sending "_sig=" looks the
     * same as one that omits _sig.
     */
    public static ConcurrentHashMap<String,String> packageConcurrentData(HttpServletRequest request) {
        ConcurrentHashMap<String,String> requestMap = new ConcurrentHashMap<String,String>();
        Enumeration<String> enume = request.getParameterNames();
        while (enume.hasMoreElements()) {
            String name = enume.nextElement();
            if (StrKit.notBlank(request.getParameter(name))) {
                requestMap.put(name, request.getParameter(name));
            }
        }
        return requestMap;
    }

    /**
     * The URL is split at the first "?". GET calls the registered URL with the query stored in it,
     * not the client's parameters; POST sends the client parameters minus the configured filter
     * list, plus the selected headers. Any other mode returns REQUESTMODE_NOT_SUPPORT.
     */
    public static String doForward(String callback_url,ApiContext apiContext,Map<String,String> headers) {
        String url=StrKit.subBefore(callback_url, "?", false);
        String requestMode=apiContext.requestMode;
        String result=null;
        // valueOf throws IllegalArgumentException for a mode that names no RequestModeType
        // constant, and a null mode throws NullPointerException. The default branch is therefore
        // reached only for other defined constants, such as PUT and DELETE.
        switch (RequestModeType.valueOf(requestMode.toUpperCase())) {
            case GET:
                result=httpClient.doGet(callback_url);
                break;
            case POST:
                // The POST body is requestMap minus the names in apigw.filterParametersList; the
                // filtering builds a new map, so requestMap itself is unchanged.
                Map<String,Object> params=filterParameters2ObjectMap(apiContext.requestMap);
                result=httpClient.doPost(url, params, headers);
                break;
            default:
                result="REQUESTMODE_NOT_SUPPORT";
                break;
        }
        
        return result;
    }

    /**
     * GET as doForward; POST, PUT and DELETE send the JSON text of data to the URL before "?",
     * with the selected headers. Any other mode returns REQUESTMODE_NOT_SUPPORT.
     */
    public static String doForwardJson(String callback_url,ApiGetWay getway,Map<String,String> headers) {
        String url=StrKit.subBefore(callback_url, "?", false);
        String json=JSON.toJSONString(getway.getData());
        // The same valueOf rules as in doForward apply. Here PUT and DELETE are forwarded too,
        // each with the same JSON body and headers as POST.
        switch (RequestModeType.valueOf(getway.get_requestMode().toUpperCase())) {
            case GET:
                return httpClient.doGet(callback_url);
            case POST:
                return httpClient.doPostJson(url, json, headers);
            case PUT:
                return httpClient.doPutJson(url, json, headers);
            case DELETE:
                return httpClient.doDeleteJson(url, json, headers);
            default:
                return "REQUESTMODE_NOT_SUPPORT";
        }
    }
    
    @Deprecated
    private static String findCallBackUrl(HttpServletRequest request) {
        String method=request.getParameter(CommonParameter.method);
        String version=request.getParameter(CommonParameter.version);
        // For version "1.0" and method "user.get", the key is "open.method-1.0-user.get".
        String methodkey=OpenMethod+"-"+version+"-"+method;
        return CoCoRedisKit.get(methodkey);
    }
    
    private static String findCallBackUrl(ApiContext apiContext) {
        String method=apiContext.method;
        String version=apiContext.version;
        String methodkey=OpenMethod+"-"+version+"-"+method;
        return CoCoRedisKit.get(methodkey);
    }

    /**
     * As above; with an environment the key is "open.method-<environment>-<version>-<method>".
     */
    public static String findCallBackUrl(String method,String version,String environment) {
        // With environment "test", the key is "open.method-test-1.0-user.get"; a blank environment
        // falls back to the key without it.
        String methodkey=StrKit.isBlank(environment)?OpenMethod+"-"+version+"-"+method:OpenMethod+"-"+environment+"-"+version+"-"+method;
        return CoCoRedisKit.get(methodkey);
    }

    /**
     * Keeps every parameter whose name is not in the configured filter list and puts the result
     * into a new HashMap, leaving the request untouched.
     */
    private static Map<String, String> filterParameters(HttpServletRequest request) {
        Map<String, String> needSignParams = new HashMap<String, String>();
        Enumeration<String> enume = request.getParameterNames();
        while (enume.hasMoreElements()) {
            String name = enume.nextElement();
            if (!ApiGetWayConfig.create().getFilterParametersList().containsKey(name)) {
                needSignParams.put(name, request.getParameter(name));
            }
        }
        return needSignParams;
    }
    
    private static Map<String, String> filterParameters(ConcurrentHashMap<String, String> requestMap) {
        Map<String, String> needSignParams = new HashMap<String, String>();
        for(Map.Entry<String, String> entry:requestMap.entrySet()){
            String name = entry.getKey();
            if (!ApiGetWayConfig.create().getFilterParametersList().containsKey(name)) {
                needSignParams.put(name, entry.getValue());
            }
        }
        return needSignParams;
    }
    /**
     * Same filtering as above, with values typed as Object to fit the HTTP client's form-post
     * parameter map.
     */
    private static Map<String, Object> filterParameters2ObjectMap(Map<String, String> requestMap) {
        Map<String, Object> needSignParams = new HashMap<String, Object>();
        for(Map.Entry<String, String> entry:requestMap.entrySet()){
            String name = entry.getKey();
            if (!ApiGetWayConfig.create().getFilterParametersList().containsKey(name)) {
                needSignParams.put(name, entry.getValue());
            }
        }
        return needSignParams;
    }

    /**
     * Keys are sorted in natural String order and joined as key=value with "&", without URL
     * encoding. {b=2, a=1} gives "a=1&b=2", an empty map gives "", and a null value appears as the
     * text "null".
     */
    public static String createLinkString(Map<String, String> params) {
        List<String> keys = new ArrayList<String>(params.keySet());
        Collections.sort(keys);
        String prestr = "";
        for (int i = 0; i < keys.size(); i++) {
            String key = keys.get(i);
            String value = params.get(key);
            if (i == keys.size() - 1) {
                prestr = prestr + key + "=" + value;
            } else {
                prestr = prestr + key + "=" + value + "&";
            }
        }
        return prestr;
    }

    public static void doWrite(ApiContext apiContext,AbstractReturnCode code,HttpServletResponse response){
        try {
            // Wraps the return code and context.data into a GetWayResponse whose stat holds the
            // call id, code, code name and current time in milliseconds.
            ResponseStat stat = new ResponseStat();
            GetWayResponse rsp = new GetWayResponse();
            stat.setCid(apiContext.cid);
            stat.setCode(code.getCode());
            stat.setCodename(code.getName());
            stat.setSystime(System.currentTimeMillis());
            rsp.stat = stat; 
            rsp.result = code.getDesc();
            rsp.data = apiContext.data;
           
            ServletOutputStream outputStream = response.getOutputStream();
            byte[] bytes = null;
            // Only JSON is written; for any other format the body stays empty. WriteMapNullValue
            // keeps null fields, such as an empty data, in the output.
            switch (apiContext.format){
                case JSON: {
                    bytes = JSON.toJSONBytes(rsp, SerializerFeature.WriteMapNullValue);
                    outputStream.write(bytes);
                    break;
                }
            }
            // Non-success codes are logged after the body has been written, with code.dolog() as
            // the log argument.
            if (code.getCode() != ApiReturnCode.SUCCESS_CODE)
            {logger.error("processRequest failed.",code.dolog());}
        } catch (Exception e) {
            // Any failure, including an IOException from the stream, is logged and not rethrown,
            // so callers cannot tell whether the body was sent.
            logger.error("output failed.",e);
        }
    }

    public static void doWriteJson(Object data,AbstractReturnCode code,HttpServletResponse response){
        // Uses a new ApiContext, so the call id and format are whatever ApiContext sets by
        // default; the body is written only if that default format is JSON.
        ApiContext apiContext = new ApiContext();
        apiContext.data = data;
        doWrite(apiContext, code, response);
    }
    
    public static Map<String,String> getHeaders(HttpServletRequest request){
        Map<String, String> headers = Maps.newHashMap();
        // Builds one entry per configured header name. A header that the request lacks is stored
        // with a null value, since getHeader returns null for it.
        Map<String,String> Parameters = ApiGetWayConfig.create().getHeaderParametersList();
        for(Map.Entry<String, String> entry : Parameters.entrySet()){
         String key = entry.getKey();
         String value = request.getHeader(key);
         headers.put(key, value);
        }
        logger.info(" request headers :{}",headers);
        return headers;
    }
}

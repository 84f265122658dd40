package com.valnetec.gw.core.support;

import com.valnetec.gw.bean.AuthUser;
import com.valnetec.gw.core.config.ApiGetWayConfig;
import com.valnetec.gw.em.SerializeType;
import com.valnetec.gw.em.SignatureMethod;
import com.valnetec.gw.entity.AbstractReturnCode;
import com.valnetec.gw.entity.ApiContext;
import com.valnetec.gw.entity.ApiReturnCode;
import com.valnetec.gw.kit.IpKit;
import com.valnetec.gw.kit.StrKit;
import com.valnetec.gw.utils.LazyUtils;
import com.valnetec.gw.utils.SignUtils;
import com.google.common.base.Enums;
import com.ovopark.cloud.core.kit.DateKit;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RequestExecutorUtils {

    @Deprecated
    public static void parseParameters(ApiContext context, HttpServletRequest request, HttpServletResponse response) {
        // 请求信息相关
        context.agent = request.getHeader("User-Agent");
        context.referer = request.getHeader("Referer");
        context.clientIP = IpKit.getClientIp(request);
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

    public static ConcurrentHashMap<String, String> parseParameters2Map(ApiContext context, HttpServletRequest request, HttpServletResponse response) {
        ConcurrentHashMap<String,String> requestMap = new ConcurrentHashMap<String,String>();
        // 请求信息相关
        context.agent = request.getHeader("User-Agent");
        context.referer = request.getHeader("Referer");
        context.clientIP = IpKit.getClientIp(request);
        String _cid = request.getParameter("_cid");
        if(StrKit.isBlank(_cid)){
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

        requestMap = packageConcurrentData(request);
        return requestMap;
    }

    public static void setResponseHeader(ApiContext context, HttpServletRequest request, HttpServletResponse response) {
        String origin = request.getHeader("Origin");
        if (origin != null && ApiGetWayConfig.create().getOriginWhiteList().containsKey(origin)) {
            response.setHeader("Access-Control-Allow-Origin", origin);
            response.addHeader("Access-Control-Allow-Method", "POST, GET");
            response.setHeader("Access-Control-Allow-Credentials", "true");
        }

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
     * 参数校验
     */
    @Deprecated
    public static AbstractReturnCode doCheck(ApiContext context, HttpServletRequest request) {
        //校验接口方法
        String method = request.getParameter("_mt");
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
        SerializeType Serializeformat = context.format;
        String format = String.valueOf(Serializeformat);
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

    @Deprecated
    public static Map<String, Object> packageData(HttpServletRequest request) {
        Map<String, Object> record = new HashMap<String, Object>();
        Enumeration<String> enume = request.getParameterNames();
        while (enume.hasMoreElements()) {
            String name = enume.nextElement().toString();
            if (StrKit.notBlank(request.getParameter(name))) {
                record.put(name, request.getParameter(name));
            }
        }
        return record;
    }

    public static ConcurrentHashMap<String,String> packageConcurrentData(HttpServletRequest request) {
        ConcurrentHashMap<String,String> requestMap = new ConcurrentHashMap<String,String>();
        Enumeration<String> enume = request.getParameterNames();
        while (enume.hasMoreElements()) {
            String name = enume.nextElement().toString();
            if (StrKit.notBlank(request.getParameter(name))) {
                requestMap.put(name, request.getParameter(name));
            }
        }
        return requestMap;
    }
}

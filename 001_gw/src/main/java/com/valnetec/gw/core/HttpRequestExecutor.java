package com.valnetec.gw.core;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.valnetec.gw.comm.CommonParameter;
import com.valnetec.gw.core.config.ApiGetWayConfig;
import com.valnetec.gw.core.support.RequestExecutorUtils;
import com.valnetec.gw.em.RequestModeType;
import com.valnetec.gw.entity.AbstractReturnCode;
import com.valnetec.gw.entity.ApiContext;
import com.valnetec.gw.entity.ApiReturnCode;
import com.valnetec.gw.entity.GetWayResponse;
import com.valnetec.gw.entity.ResponseStat;
import com.valnetec.gw.factory.ApiGetWayFactory;
import com.valnetec.gw.kit.StrKit;
import com.valnetec.gw.utils.HttpClientKit;
import com.valnetec.gw.utils.HttpClientTemplate;
import com.valnetec.gw.utils.LazyUtils;
import com.google.common.collect.Maps;
import com.ovopark.cloud.cache.redis.CoCoRedisKit;
import com.ovopark.cloud.core.kit.LogKit;
import com.ovopark.cloud.core.utils.ConvertUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 执行器是线程不安全的，容器存放本类用到ThreadLocal做线程隔离
 */
public class HttpRequestExecutor {
    private static final Logger logger = LoggerFactory.getLogger(HttpRequestExecutor.class);

    private static final ThreadLocal<HttpRequestExecutor> executor = new ThreadLocal<HttpRequestExecutor>();
    
    /**
     * One HTTP client and one unbounded cached pool shared by all executors; the pool adds threads
     * as needed for counting tasks.
     */
    private static final HttpClientKit httpClient=HttpClientKit.init();
    
    private static final ExecutorService cachedThreadPool=Executors.newCachedThreadPool();
    
    static final String OpenMethod="open.method";
    
    public static HttpRequestExecutor get(){
        return executor.get();
    }

    public static boolean createIfNull(){
        HttpRequestExecutor exe = executor.get();
        if (exe == null){
            try {
                exe = ApiGetWayFactory.createHttpRequest();
                LogKit.info("~======线程池资源不够=====");
            } catch (Exception e){
                throw new RuntimeException("load http request executor failed. ",e);
            }
            executor.set(exe);
            return true;
        } 
        return false;
    }


    /**
     * Flow: parse parameters to a map, read the configured headers, check, look up the target URL
     * by version and method, forward, then map the reply onto the return code. Success and logical
     * errors are written by doWrite; exceptions give 400.
     */
    public void processRequest(HttpServletRequest request,HttpServletResponse response){
        boolean fatalError = false;
        long current = System.currentTimeMillis();
        AbstractReturnCode Abcode = null;
        ApiContext apiContext = ApiGetWayFactory.getApiContext();
        Map<String,String> headers=null;
        try {
            apiContext.clear();
            apiContext.startTime = current;
            ConcurrentHashMap<String, String> requestMap=RequestExecutorUtils.parseParameters2Map(apiContext,request,response);
            headers = getHeaders(request);
            apiContext.requestMap=requestMap;
            RequestExecutorUtils.setResponseHeader(apiContext,request,response);
            Abcode = RequestExecutorUtils.doCheck(apiContext,request);
            logger.info("Abcode:{}",JSON.toJSONString(Abcode));
            if (Abcode.getCode() == 0){
                    String callback_url=findCallBackUrl(apiContext);
                    logger.info("callback_url:{}",callback_url);
                    // No registered target means the method is reported as missing and nothing is
                    // forwarded.
                    if(StrKit.isBlank(callback_url)){
                        Abcode= ApiReturnCode.METHOD_NOTEXIST;
                    }else{
                        String result=doForward(callback_url, apiContext,headers);
                        if(!StrKit.isBlank(result)){
                            // The HTTP client signals a failure with this marker string, reported
                            // as a timeout.
                            if(result.equals("APIGETWAY_HTTP_ERROR")){
                                Abcode=ApiReturnCode.REQUEST_TIMEOUT;
                            }else{
                                // The reply must be a JSON object; missing result, codename or
                                // code fall back to "成功", "SUCCESS" and 0.
                                Map<String,Object> resultMap=(Map<String, Object>)JSON.parseObject(result, Map.class);
                                apiContext.data=resultMap.get("data");
                                Abcode=new ApiReturnCode(ConvertUtils.toStr(resultMap.get("result"), "成功"), ConvertUtils.toStr(resultMap.get("codename"), "SUCCESS"), ConvertUtils.toInt(resultMap.get("code"), 0));
                            }
                        }
                        // Counting runs off the request thread, so the response does not wait for
                        // it; it runs even when result was blank.
                        cachedThreadPool.execute(new Runnable() {
                            
                            @Override
                            public void run() {
                                LazyUtils.load().saveApiCallTimes(requestMap, current);
                            }
                        });
                    } 
            } 
        } catch (Exception e) {
            logger.error("api execute error.",e);
            fatalError = true;
        } finally { 
            if (fatalError) {
                try {
                    response.sendError(400,"Bad Request");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }else{
                // With a blank forward result Abcode stays as the check returned it and data stays
                // empty.
                doWrite(apiContext,Abcode,response);
            }
        }
    }
    
    @Deprecated
    private String doForward(String callback_url,HttpServletRequest request) {
        String url=StrKit.subBefore(callback_url, "?", false);
        String queryString=StrKit.subAfter(callback_url, "?", false);
        String requestMode=request.getParameter(CommonParameter.requestMode);
        String result=null;
        HttpClientTemplate t=HttpClientTemplate.init();
        t.setUrl(url);
        switch (RequestModeType.valueOf(requestMode.toUpperCase())) {
            case GET:
                result=t.doGet(queryString);
                break;
            case POST:
                Map<String,String> params=filterParameters(request);
                result=t.doPost(params, false);
                break;
            default:
                break;
        }
        return result;
    }
    
    /**
     * The URL is split at the first "?". GET sends only the query part stored in the URL, not the
     * client's parameters; POST sends the client parameters minus the configured filter list, plus
     * the selected headers. Any other mode returns null.
     */
    private String doForward(String callback_url,ApiContext apiContext,Map<String,String> headers) {
        String url=StrKit.subBefore(callback_url, "?", false);
        String queryString=StrKit.subAfter(callback_url, "?", false);
        String requestMode=apiContext.requestMode;
        String result=null;
        switch (RequestModeType.valueOf(requestMode.toUpperCase())) {
            case GET:
                result=httpClient.doGet(queryString);
                break;
            case POST:
                Map<String,Object> params=filterParameters2ObjectMap(apiContext.requestMap);
                result=httpClient.doPost(url, params, headers);
                break;
            default:
                break;
        }
        
        return result;
    }
    
    @Deprecated
    private String findCallBackUrl(HttpServletRequest request) {
        String method=request.getParameter(CommonParameter.method);
        String version=request.getParameter(CommonParameter.version);
        String methodkey=OpenMethod+"-"+version+"-"+method;
        Object obj=CoCoRedisKit.get(methodkey);
        return obj!=null?(String)obj:null;
    }
    
    /**
     * Key form is "open.method-<version>-<method>", e.g. version 1.0 and method a.b give
     * "open.method-1.0-a.b". A null version or method becomes the text "null".
     */
    private String findCallBackUrl(ApiContext apiContext) {
        String method=apiContext.method;
        String version=apiContext.version;
        String methodkey=OpenMethod+"-"+version+"-"+method;
        Object obj=CoCoRedisKit.get(methodkey);
        return obj!=null?(String)obj:null;
    }

    private Map<String, String> filterParameters(HttpServletRequest request) {
        Map<String, String> needSignParams = new HashMap<String, String>();
        Enumeration<String> enume = request.getParameterNames();
        while (enume.hasMoreElements()) {
            String name = enume.nextElement().toString();
            if (!ApiGetWayConfig.create().getFilterParametersList().containsKey(name)) {
                needSignParams.put(name, request.getParameter(name));
            }
        }
        return needSignParams;
    }
    
    private Map<String, String> filterParameters(ConcurrentHashMap<String, String> requestMap) {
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
     * Drops gateway parameters named in the filter list so only business parameters go upstream.
     */
    private Map<String, Object> filterParameters2ObjectMap(ConcurrentHashMap<String, String> requestMap) {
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
     * Joins entries sorted by key as k=v pairs with "&" and no trailing separator, e.g. {b=2,a=1}
     * gives "a=1&b=2"; empty input gives "".
     */
    private String createLinkString(Map<String, String> params) {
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

    /**
     * Only the JSON format writes a body; for any other format nothing is written. Non-zero codes
     * are also logged.
     */
    private void doWrite(ApiContext apiContext,AbstractReturnCode code,HttpServletResponse response){
        try {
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
            switch (apiContext.format){
                case JSON: {
                    bytes = JSON.toJSONBytes(rsp, SerializerFeature.WriteMapNullValue);
                    outputStream.write(bytes);
                    break;
                }
            }
            if (code.getCode() != 0)
            {logger.error("processRequest failed.",code.dolog());}
        } catch (Exception e) {
            logger.error("output failed.",e);
        }
    }
    
    /**
     * Copies only the header names listed in config; a header absent from the request is stored
     * with a null value.
     */
    private Map<String,String> getHeaders(HttpServletRequest request){
        Map<String, String> headers = Maps.newHashMap();
        Map<String,String> Parameters = ApiGetWayConfig.create().getHeaderParametersList();
        for(Object obj : Parameters.entrySet()){
            @SuppressWarnings("unchecked")
            Map.Entry<String, String>  entry = (Map.Entry<String, String>) obj;
         String key = entry.getKey();
         String value = request.getHeader(key);
         headers.put(key, value);
        }
        logger.info(" request headers :{}",headers);
        return headers;
    }
}

package com.valnetec.gw.core;

import com.alibaba.dubbo.config.ApplicationConfig;
import com.alibaba.dubbo.config.ReferenceConfig;
import com.alibaba.dubbo.config.RegistryConfig;
import com.alibaba.dubbo.rpc.RpcContext;
import com.alibaba.dubbo.rpc.service.GenericService;
import com.valnetec.gw.comm.CommonParameter;
import com.valnetec.gw.core.support.RequestExecutorUtils;
import com.valnetec.gw.dubbo.DubboExtProperty;
import com.valnetec.gw.entity.AbstractReturnCode;
import com.valnetec.gw.entity.ApiContext;
import com.valnetec.gw.entity.ApiMethodCall;
import com.valnetec.gw.entity.ApiMethodInfo;
import com.valnetec.gw.factory.ApiGetWayFactory;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One executor per thread, held in a ThreadLocal; the ApiContext field belongs to that thread's
 * instance.
 */
public class HttpRequestDubboExecutor {
    static final Logger logger = LoggerFactory.getLogger(HttpRequestDubboExecutor.class);
    private static final ThreadLocal<HttpRequestDubboExecutor> executor = new ThreadLocal<HttpRequestDubboExecutor>();
    private static String ZkAddress;

    public static HttpRequestDubboExecutor get(){
        return executor.get();
    }

    private final ApiContext apiContext = ApiGetWayFactory.getApiContext();

    public ApiContext getApiContext() {
        return apiContext;
    }

    /**
     * Returns true only when this call created the thread's executor. The zk address is a static
     * shared by all threads, so the last caller's value wins.
     */
    public static boolean createIfNull(String zkAddress){
        HttpRequestDubboExecutor exe = executor.get();
        if (exe == null){
            try {
                ZkAddress=zkAddress;
                exe = ApiGetWayFactory.createHttpRequestDubbo();
            } catch (Exception e){
                throw new RuntimeException("load http request executor failed. ",e);
            }
            executor.set(exe);
            return true;
        } 
        return false;
    }
    
    static final String referencekey="cloud-referenceConfig";
    static final String registrykey="cloud-registryConfig";
    
    /**
     * Parses and checks the request, then runs the call only when the check code is 0. Any
     * exception is answered with 400.
     */
    public void processRequest(HttpServletRequest request,HttpServletResponse response){
        boolean fatalError = false;
        AbstractReturnCode Abcode;
        long current = System.currentTimeMillis();
        Abcode = null;
        try {
            apiContext.clear();
            apiContext.startTime = current;
            RequestExecutorUtils.parseParameters(apiContext,request,response);
            RequestExecutorUtils.setResponseHeader(apiContext,request,response);
            Abcode = RequestExecutorUtils.doCheck(apiContext,request);
            
        } catch (Exception e) {
            logger.error("init request failed.",e);
            fatalError = true;
        }
        
        try {
            // If the first block threw before doCheck returned, Abcode is null here; the
            // NullPointerException lands in the catch below, which also sets fatalError.
            if (Abcode.getCode() == 0){
                try {
                    // set client call data to rpc call attachment.
                    executeApiCall(apiContext,request,response);
                }
                finally {
                    // Cost time is recorded even when the call throws.
                    apiContext.costTime = (int)(System.currentTimeMillis() - apiContext.startTime);
                }
            }
        } catch (Exception e) {
            logger.error("api execute error.",e);
            fatalError = true;
        } finally {
            // if here exception cause be marked as fatal error then return 400 to outside.
            if (fatalError) {
                try {
                    response.sendError(400,"Bad Request");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds an ApiMethodCall with a null method; only the business id comes from the request.
     */
    private void parseMethodInfo(ApiContext apiContext,HttpServletRequest request) {
        ApiMethodInfo method = null;

        ApiMethodCall call = new ApiMethodCall(method);
        call.businessId = request.getParameter(CommonParameter.businessId);

        apiContext.apiCallInfo = call;
    }
    
    /**
     * Static caches shared by every thread under one fixed key each, so the first registry and
     * reference built are reused for the life of the class.
     */
    private static Map<String, RegistryConfig> registryConfigCache = new ConcurrentHashMap<String, RegistryConfig>();
    private static Map<String, ReferenceConfig<GenericService>> referenceCache = new ConcurrentHashMap<String, ReferenceConfig<GenericService>>();
    
    private void executeApiCall(ApiContext apiContext,HttpServletRequest request,HttpServletResponse response){
        // add default client call data or access token data to attachment 
        DubboExtProperty.setClientCallerToAttachment(apiContext);
        // Clears any future left on this thread's RpcContext by an earlier call.
        RpcContext.getContext().setFuture(null);

        
        RegistryConfig registry = registryConfigCache.get(registrykey);
        // The check and the put are separate steps, so two threads can each build a config; the
        // later put replaces the earlier one.
        if(null==registry){
            registry=new RegistryConfig();
            registry.setAddress(ZkAddress);
            registry.setProtocol("dubbo");
            registryConfigCache.put(registrykey, registry);
        }
        ReferenceConfig<GenericService> reference=referenceCache.get(referencekey);
        if(null==reference){
            reference=new ReferenceConfig<GenericService>();
            // 30 s timeout and no retries: a slow provider fails once and is never called a second
            // time.
            reference.setTimeout(30000);
            ApplicationConfig application=new ApplicationConfig();
            application.setName("cloudApigetway");
            reference.setApplication(application);
            reference.setRegistry(registry);
            reference.setRetries(0);
            referenceCache.put(referencekey, reference);
        }
    }
    
    
}

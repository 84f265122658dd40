/*
 * Serves a gateway request whose body is a JSON document. It reads and checks the body, looks up
 * the backend URL for the method, version and environment header, and forwards the request. The
 * backend reply is mapped onto a return code plus data, which is written back as JSON. One
 * instance per thread lives in a ThreadLocal that createIfNull fills before get is used. For every
 * request that passes the check, a call record is posted to Logstash on a shared three-thread
 * pool, off the request thread.
 */
package com.valnetec.gw.core;

import com.alibaba.fastjson.JSON;
import com.valnetec.gw.comm.CommonParameter;
import com.valnetec.gw.core.support.RequestExecutorUtils;
import com.valnetec.gw.entity.AbstractReturnCode;
import com.valnetec.gw.entity.ApiGetWay;
import com.valnetec.gw.entity.ApiReturnCode;
import com.valnetec.gw.factory.ApiGetWayFactory;
import com.valnetec.gw.kit.HttpClientKit;
import com.valnetec.gw.kit.LogstashKit;
import com.valnetec.gw.kit.StrKit;
import com.ovopark.cloud.core.kit.LogKit;
import com.ovopark.cloud.core.utils.ConvertUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpJsonExecutor {

    private final static Logger logger = LoggerFactory.getLogger(HttpJsonExecutor.class);

    private static final ThreadLocal<HttpJsonExecutor> executor = new ThreadLocal<HttpJsonExecutor>();

    private static final HttpClientKit httpClient = HttpClientKit.init();
	
	/**
	 * The pool is static and fixed at three threads, so log posts from all requests queue here and
	 * never block the reply.
	 */
	private static final ExecutorService threadPool = Executors.newFixedThreadPool(3);

    public static HttpJsonExecutor get() {
        return executor.get();
    }

    /**
     * Returns true only when a new instance was built for this thread; a factory failure is
     * rethrown unchecked and nothing is stored, so a later call tries again.
     */
    public static boolean createIfNull() {
        HttpJsonExecutor exe = executor.get();
        if (exe == null) {
            try {
                exe = ApiGetWayFactory.createHttpJson();
                LogKit.info("~======线程池资源不够=====");
            } catch (Exception e) {
                throw new RuntimeException("load http json executor failed. ", e);
            }
            executor.set(exe);
            return true;
        }
        return false;
    }

    public void processRequest(HttpServletRequest request, HttpServletResponse response) {
        boolean fatalError = false;
        AbstractReturnCode Abcode = null;
        Map<String, String> headers = null;
        Object data = null;
        try {
        	// The body is decoded as UTF-8 and lines are joined without separators, which drops
        	// line breaks; JSON still parses because breaks between tokens are only whitespace.
        	BufferedReader streamReader=new BufferedReader(new 
        			InputStreamReader(request.getInputStream(),"UTF-8")); 
        	String inputStr; 
        	StringBuilder sb=new StringBuilder(); 
        	while ((inputStr = streamReader.readLine()) != null) {
        		sb.append(inputStr); 
        	}
        	String jsonstr = sb.toString();
        	// A blank body skips parsing, headers and forwarding; JSON_IS_NULL is then written in
        	// finally with null data.
        	if(StrKit.isBlank(jsonstr)){
        		Abcode =ApiReturnCode.JSON_IS_NULL;            		
        	}else{
               LogKit.info("~processRequest json:" + jsonstr);
           	   ApiGetWay getway = JSON.parseObject(jsonstr, ApiGetWay.class);

               headers = RequestExecutorUtils.getHeaders(request);
               RequestExecutorUtils.setResponse("application/json; charset=utf-8", request, response);

               Abcode = RequestExecutorUtils.doCheck(getway);
               // Lookup, forwarding and logging happen only after a passed check; any other code
               // from doCheck is written back unchanged.
               if (Abcode.getCode() == ApiReturnCode.SUCCESS_CODE) {
            	   String method = getway.get_mt();
            	   String version = getway.get_version();
            	   String environment = request.getHeader(CommonParameter.Environment);
                   // The environment comes from the request header, not from the JSON body.
                   String callback_url = RequestExecutorUtils.findCallBackUrl(method,version,environment);
                   LogKit.info("~~callback_url url:" + callback_url);
                   // A method with no URL still reaches the Logstash post below, with
                   // METHOD_NOTEXIST as its code.
                   if (StrKit.isBlank(callback_url)) {
                       Abcode = ApiReturnCode.METHOD_NOTEXIST;
                   } else {
                      String result =  RequestExecutorUtils.doForwardJson(callback_url, getway, headers);
                      LogKit.info("~apigetway result:" + result);
                      // A blank result leaves Abcode as the successful check code and data null.
                      if(!StrKit.isBlank(result)){
	                       // Two sentinel strings from doForwardJson mark failures: an HTTP error
	                       // maps to REQUEST_TIMEOUT, and an unsupported request mode keeps its
	                       // name and code but gets a longer description.
	                       if(result.equals("APIGETWAY_HTTP_ERROR")){
	                		   Abcode = ApiReturnCode.REQUEST_TIMEOUT;	                		  
	                	   }else if(result.equals("REQUESTMODE_NOT_SUPPORT")){
	                		   Abcode = ApiReturnCode.REQUESTMODE_NOT_SUPPORT;
	                		   String desc = Abcode.getDesc() + ",json.api仅支持get,post,put,delete请求";
	                		   Abcode = new ApiReturnCode(desc, Abcode.getName(), Abcode.getCode());
	                	   } else{
		                       // Any other reply is read as a JSON object; missing result,
		                       // codename or code fall back to "成功", "SUCCESS" and SUCCESS_CODE,
		                       // so {"data":[1]} yields a success code with data [1]. A reply that
		                       // is not JSON throws and ends in a 400.
		                       Map<String,Object> resultMap = (Map<String,Object>) JSON.parseObject(result, Map.class);
		                       data = resultMap.get("data");                    
		                       Abcode = new ApiReturnCode(ConvertUtils.toStr(resultMap.get("result"), "成功"), ConvertUtils.toStr(resultMap.get("codename"), "SUCCESS"),
		                               ConvertUtils.toInt(resultMap.get("code"), ApiReturnCode.SUCCESS_CODE));
	                	   }
                       }
                   }
	     			// Parameters and URL are built on the request thread so the pooled task only
	     			// posts; a failure inside that task does not reach the response.
	     			String applicationKey = getway.get_akey();
	     			Map<String,Object> params = LogstashKit.params2ApiCallData(method, version, applicationKey, Abcode);
	     			final String LogstashUrl = LogstashKit.getLogstashUrl(environment); 
	     			threadPool.execute(new Runnable(){
						@Override
						public void run() {
							httpClient.doPost(LogstashUrl, params);						
						}
	     			});
               }
        	}
        } catch (Exception e) {
            logger.error("init request failed.", e);
            fatalError = true;
        }finally {
            // Any exception above, including unparseable JSON, yields a plain 400 instead of a
            // JSON body.
            if (fatalError) {
                try {
					response.sendError(HttpServletResponse.SC_BAD_REQUEST, "Bad Request");
				} catch (IOException e) {
					e.printStackTrace();
				}
            } else {
                RequestExecutorUtils.doWriteJson(data, Abcode, response);
            }
        }
    }
}

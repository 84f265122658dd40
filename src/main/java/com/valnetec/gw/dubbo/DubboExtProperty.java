/*
 * Copies the caller's call id, user id, token, device id text and version code from an ApiContext
 * into the current thread's Dubbo RpcContext attachments, keyed by CommonParameter names, so they
 * go along with the Dubbo call made next on that thread.
 */
package com.valnetec.gw.dubbo;

import com.alibaba.dubbo.rpc.RpcContext;
import com.valnetec.gw.comm.CommonParameter;
import com.valnetec.gw.entity.ApiContext;

/**
 * <p>描述: dubbo调用扩展参数</p>
 */
public class DubboExtProperty {

	/**
	 * 把客户端调用信息放入dubbo调用的attachment
	 */
	public static void setClientCallerToAttachment(ApiContext apiContext) {
		RpcContext context = RpcContext.getContext();
		context.setAttachment(CommonParameter.callId, apiContext.cid);
		context.setAttachment(CommonParameter.userId, apiContext.uid);
		context.setAttachment(CommonParameter.token, apiContext.token);
		context.setAttachment(CommonParameter.deviceId, apiContext.deviceIdStr);
		context.setAttachment(CommonParameter.versionCode, apiContext.versionCode);
	}
}

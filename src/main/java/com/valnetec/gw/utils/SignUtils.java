/*
 * Checks a caller's signature: the text built from the other parameters, with the secret appended,
 * is digested and compared with the signature given.
 */
package com.valnetec.gw.utils;

import com.valnetec.gw.comm.CommonParameter;
import com.valnetec.gw.core.support.RequestExecutorUtils;
import com.valnetec.gw.em.SignatureMethod;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * <p>描述: 签名校验工具类</p>
 * <p>详细描述: 除_sig外的参数按名称排序拼成k=v&k=v，加上应用密钥后按签名方式摘要，与_sig比较（不区分大小写）</p>
 */
public class SignUtils {

	public static boolean checkSign(String signature, String secret, String signatureMethod, Map<String, String> params) {
		// A copy, so removing _sig leaves the caller's map as it was.
		Map<String, String> signParams = new HashMap<String, String>(params);
		signParams.remove(CommonParameter.signature);
		// For {_aid=10001, _mt=m} and secret s the text is "_aid=10001&_mt=m" + "s", the same
		// string the test's call method builds.
		String text = RequestExecutorUtils.createLinkString(signParams) + secret;
		String digest;
		// toUpperCase lets "md5" match MD5; a name without a constant, such as "sha1", makes
		// valueOf throw IllegalArgumentException, and null throws before that.
		switch (SignatureMethod.valueOf(signatureMethod.toUpperCase())) {
		case MD5:
			digest = Md5Util.computeToHex(text.getBytes(StandardCharsets.UTF_8));
			break;
		default:
			return false;
		}
		return digest.equalsIgnoreCase(signature);
	}

	@Deprecated
	public static boolean checkSign(String signature, String secret, String signatureMethod, HttpServletRequest request) {
		// Collects the parameters from the request with packageConcurrentData and checks them
		// through the map form.
		return checkSign(signature, secret, signatureMethod, RequestExecutorUtils.packageConcurrentData(request));
	}
}

/*
 * Provides one shared LazyUtils instance, created through an enum holder, that looks up
 * application users in the auth_user table through a CoCoService bean fetched the first time a
 * query runs.
 */
package com.valnetec.gw.utils;

import com.valnetec.gw.bean.AuthUser;
import com.ovopark.cloud.core.service.CoCoService;
import com.ovopark.cloud.core.utils.ToolSpring;

public class LazyUtils {

    private CoCoService cs;

    /**
     * The JVM creates the enum constant once, so load returns the same LazyUtils on every call.
     */
    private enum LazyUtilsLoader {
        instance;

        private LazyUtils utils = new LazyUtils();

        private LazyUtils init() {
            return utils;
        }
    }

    public static LazyUtils load() {
        return LazyUtilsLoader.instance.init();
    }


    /**
     * The bean is looked up from Spring on first use rather than when the instance is built.
     */
    private void initService() {
        if (cs == null) {
            cs = (CoCoService) ToolSpring.getBean("cocoService");
        }
    }

    /**
     *    应用用户校验
     */
    public Long checkAuthUser(String application_key, String application_secret) {
        // The result is the number of rows matching both key and secret, so 0 means no match.
        initService();

        return cs.queryLong("select count(1) from auth_user where application_key=? and application_secret=?",
                new Object[]{application_key, application_secret});
    }

    /**
     *    应用用户查询，没有时为null
     */
    public AuthUser getAuthUser(String application_id, String application_key) {
        initService();

        // Matches on application id and key only; the secret is not compared here.
        return cs.queryFirst("select * from auth_user where application_id=? and application_key=?",
                new Object[]{application_id, application_key}, AuthUser.class);
    }
}

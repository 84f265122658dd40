/*
 * Loads gateway settings once from config/properties/app.properties into one shared
 * ApiGetWayConfig and exposes them through getters. The nested enum's constructor runs during
 * class initialization, which the JVM performs only once, so every create() call returns the same
 * object, already filled. Comma-separated properties are split into maps that request handling
 * uses as lookup sets. A short hash of the local host IP is also kept, so that generated call ids
 * can differ between servers.
 */
package com.valnetec.gw.core.config;

import com.valnetec.gw.kit.FileKit;
import com.valnetec.gw.utils.Md5Util;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApiGetWayConfig {

    private static final Logger logger = LoggerFactory.getLogger(ApiGetWayConfig.class);

    private String apiTokenAes;

    private String apiJarPath;

    private String zkAddress;

    private String openSystemid;

    private String openTestKey;

    private String openTestSid;

    private String serverAddress;

    /**
     * Enum holder for the shared instance: its single constant is built on the first create()
     * call, and that construction reads the file and fills config. The list maps start empty and
     * are filled only by the setter calls made here.
     */
    private enum ConfigLoader {
        instance;
        private ApiGetWayConfig config = new ApiGetWayConfig();
        ConfigLoader(){
            Properties prop = FileKit.readProperties("config/properties/app.properties");
            config.setApiTokenAes(prop.getProperty("apigw.tokenAes"));
            config.setApiJarPath(prop.getProperty("apigw.jarPath"));
            config.setZkAddress(prop.getProperty("dubbo.registry.url"));
            config.setOriginWhiteList(prop.getProperty("apigw.originWhiteList"));
            config.setFilterParametersList(prop.getProperty("apigw.filterParametersList"));
            config.setHeaderParametersList(prop.getProperty("apigw.headerParametersList"));
            //开平系统相关
            config.setOpenSystemid(prop.getProperty("apigw.open.systemid"));
            config.setOpenTestKey(prop.getProperty("apigw.open.testKey"));
            config.setOpenTestSid(prop.getProperty("apigw.open.testSid"));
            // If the local address cannot be resolved, serverAddress stays null and only an error
            // is logged; startup continues, and a generated _cid then contains "a:null" for the
            // address part.
            try {
                InetAddress addr = InetAddress.getLocalHost();
                // Hashes the text form of the local IP and keeps only the first 6 characters of
                // the result, enough to tell servers apart in call ids.
                config.serverAddress = Md5Util.computeToHex(addr.getHostAddress().getBytes("UTF-8")).substring(0,6);
                logger.info("apigw server,address:{},hash:{}",addr.getHostAddress(),config.serverAddress);
            } catch (Exception e) {
                logger.error("can not get server address,_cid may be not unique",e);
            }

        }
        private ApiGetWayConfig init(){
            return config;
        }
    }

    public static ApiGetWayConfig  create(){
        return ConfigLoader.instance.init();
    }

    public String getApiTokenAes() {
        return apiTokenAes;
    }

    public void setApiTokenAes(String apiTokenAes) {
        this.apiTokenAes = apiTokenAes;
    }

    public String getApiJarPath() {
        return apiJarPath;
    }

    public void setApiJarPath(String apiJarPath) {
        this.apiJarPath = apiJarPath;
    }

    public String getZkAddress() {
        return zkAddress;
    }

    public void setZkAddress(String zkAddress) {
        this.zkAddress = zkAddress;
    }

    public String getServerAddress() {
        return serverAddress;
    }

    public void setServerAddress(String serverAddress) {
        this.serverAddress = serverAddress;
    }

    /**
     * Keys are the trimmed whitelist entries; each value is the entry from its second-to-last dot
     * onward.
     */
    private HashMap<String, String> originWhiteList = new HashMap<String, String>();

    private void setOriginWhiteList(String list) {
        if (list != null && list.length() > 0) {
            String[] os = list.split(",");
            for (String o : os) {
                String domain = o.trim();
                // For "app.foo.com" the last dot is at 7 and the one before it is at 3, so the
                // value is ".foo.com". "foo.com" has no earlier dot, so index is -1 and Math.max
                // keeps the whole entry; an entry with no dot at all is also kept whole.
                int index = domain.lastIndexOf('.', domain.lastIndexOf('.', domain.length()) - 1);
                originWhiteList.put(domain, domain.substring(Math.max(index, 0)));
            }
        }
    }

    /**
     * Returns the live shared map, so any change a caller makes is seen by every later request.
     */
    public HashMap<String, String> getOriginWhiteList() {
        return originWhiteList;
    }

    private HashMap<String, String> filterParametersList = new HashMap<String, String>();




    public HashMap<String, String> getFilterParametersList() {
        return filterParametersList;
    }
    /**
     * Entries are only ever added, so a second call merges with the names already stored. Each
     * name maps to itself, and the map serves as a set.
     */
    public void setFilterParametersList(String list) {
        if (list != null && list.length() > 0) {
            String[] os = list.split(",");
            for (String o : os) {
                String domain = o.trim();
                filterParametersList.put(domain,domain);
            }
        }
    }

    private HashMap<String, String> headerParametersList = new HashMap<String, String>();

    public HashMap<String, String> getHeaderParametersList() {
        return headerParametersList;
    }

    /**
     * Same parsing as the filter list: trimmed names, each mapped to itself, added without
     * clearing earlier ones.
     */
    public void setHeaderParametersList(String list) {
        if (list != null && list.length() > 0) {
            String[] os = list.split(",");
            for (String o : os) {
                String domain = o.trim();
                headerParametersList.put(domain, domain);
            }
        }
    }

    public String getOpenSystemid() {
        return openSystemid;
    }

    public void setOpenSystemid(String openSystemid) {
        this.openSystemid = openSystemid;
    }

    public String getOpenTestKey() {
        return openTestKey;
    }

    public void setOpenTestKey(String openTestKey) {
        this.openTestKey = openTestKey;
    }

    public String getOpenTestSid() {
        return openTestSid;
    }

    public void setOpenTestSid(String openTestSid) {
        this.openTestSid = openTestSid;
    }
}

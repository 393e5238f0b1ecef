/*
 * Reads service addresses from PlatformProperties. systemid is read once, when the class loads.
 */
package ixrano.platform6.core.rest.client;

import ixrano.platform6.core.properties.PlatformProperties;

/**
 * 平台其他服务的地址：配置rest.host.&lt;服务名&gt;
 */
public class RestClientConfig {

    /** 本系统（应用）id，配置rest.systemid */
    public static String systemid = PlatformProperties.getProperty("rest.systemid");

    /**
     * 服务的根地址，不带结尾的"/"
     */
    public static String getRestHost(String module) {
        String host = PlatformProperties.getProperty("rest.host." + module);
        if (host == null) {
            throw new IllegalArgumentException("未配置服务地址：rest.host." + module);
        }
        // Only one trailing slash is cut: "a/b/" becomes "a/b".
        return host.endsWith("/") ? host.substring(0, host.length() - 1) : host;
    }
}

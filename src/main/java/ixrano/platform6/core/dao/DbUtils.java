/*
 * Guesses the database vendor from the jdbc.url setting, which is read again on every call.
 */
package ixrano.platform6.core.dao;

import ixrano.platform6.core.properties.PlatformProperties;

/**
 * 默认数据源的数据库类型
 */
public class DbUtils {

    /**
     * 数据库类型，由默认数据源的JDBC URL判断：mysql（含MariaDB）、oracle、sqlserver2008
     */
    public static String getDbType() {
        // A missing URL becomes the text "null". Like any URL that is neither Oracle nor SQL
        // Server, it is reported as mysql.
        String url = String.valueOf(PlatformProperties.getProperty("jdbc.url")).toLowerCase();
        if (url.startsWith("jdbc:oracle")) {
            return "oracle";
        }
        if (url.startsWith("jdbc:sqlserver")) {
            return "sqlserver2008";
        }
        return "mysql";
    }

    public static boolean isOracle() {
        return "oracle".equals(getDbType());
    }
}

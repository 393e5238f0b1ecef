/*
 * Routing data source that picks its target per thread. setDbType stores an id in a ThreadLocal,
 * and each connection lookup resolves it to the default source or to a DriverManagerDataSource
 * built from settings and cached per id. The id stays on the thread until clear() is called.
 */
package ixrano.platform6.core.dao.dynamicdatasource;

import ixrano.platform6.core.properties.PlatformProperties;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.sql.DataSource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.jdbc.datasource.lookup.AbstractRoutingDataSource;

/**
 * 动态数据源：setDbType之后本线程的数据访问使用该id的数据源。
 * "dataSource"或空为默认数据源；其他id按配置datasource.&lt;id&gt;.url/username/password/driver查找，
 * 配置中没有的id使用默认数据源。请求结束时清除。
 */
public class Dbs extends AbstractRoutingDataSource {

    public static final String DEFAULT = "dataSource";

    private static final ThreadLocal<String> DB_TYPE = new ThreadLocal<>();

    private final Map<String, DataSource> configured = new ConcurrentHashMap<>();

    public static void setDbType(String dataSourceId) {
        DB_TYPE.set(dataSourceId);
    }

    public static void clear() {
        DB_TYPE.remove();
    }

    /**
     * Only supplies the key. The override below makes the actual choice and does not consult the
     * configured target map.
     */
    @Override
    protected Object determineCurrentLookupKey() {
        return DB_TYPE.get();
    }

    @Override
    protected DataSource determineTargetDataSource() {
        String id = DB_TYPE.get();
        if (StringUtils.isBlank(id) || DEFAULT.equals(id)) {
            // getResolvedDefaultDataSource is filled only after afterPropertiesSet, so Spring must
            // initialise the bean before use.
            return getResolvedDefaultDataSource();
        }
        // Settings are read once per id, so this instance does not see later property changes.
        DataSource dataSource = configured.computeIfAbsent(id, this::fromSettings);
        return dataSource != NONE ? dataSource : getResolvedDefaultDataSource();
    }

    /**
     * Sentinel for ids without a URL. ConcurrentHashMap cannot hold null, and caching this marker
     * avoids rereading settings on every lookup.
     */
    private static final DataSource NONE = new DriverManagerDataSource();

    private DataSource fromSettings(String id) {
        String url = PlatformProperties.getProperty("datasource." + id + ".url");
        if (StringUtils.isBlank(url)) {
            return NONE;
        }
        DriverManagerDataSource dataSource = new DriverManagerDataSource(url,
                PlatformProperties.getProperty("datasource." + id + ".username"),
                StringUtils.defaultString(PlatformProperties.getProperty("datasource." + id + ".password")));
        String driver = PlatformProperties.getProperty("datasource." + id + ".driver");
        if (StringUtils.isNotBlank(driver)) {
            dataSource.setDriverClassName(driver);
        }
        return dataSource;
    }
}

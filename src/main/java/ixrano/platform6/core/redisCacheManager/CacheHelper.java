/*
 * Singleton wrapper over one JedisPooled client, created on first use and then shared. Each method
 * is a single Redis command, except delByPrefix, which walks the key space.
 */
package ixrano.platform6.core.redisCacheManager;

import ixrano.platform6.core.properties.PlatformProperties;

import java.util.Map;

import redis.clients.jedis.JedisPooled;
import redis.clients.jedis.params.ScanParams;
import redis.clients.jedis.resps.ScanResult;

/**
 * Redis缓存，地址取配置redis.host和redis.port
 */
public class CacheHelper {

    private static final CacheHelper INSTANCE = new CacheHelper();

    private JedisPooled jedis;

    public static CacheHelper getInstance() {
        return INSTANCE;
    }

    /**
     * synchronized so that concurrent first calls build only one client. A missing or non-numeric
     * redis.port fails here with NumberFormatException on every call.
     */
    private synchronized JedisPooled jedis() {
        if (jedis == null) {
            jedis = new JedisPooled(PlatformProperties.getProperty("redis.host"),
                    Integer.parseInt(PlatformProperties.getProperty("redis.port")));
        }
        return jedis;
    }

    public long del(String key) {
        return jedis().del(key);
    }

    public String get(String key) {
        return jedis().get(key);
    }

    public String set(String key, String value) {
        return jedis().set(key, value);
    }

    public Map<String, String> hgetAll(String key) {
        return jedis().hgetAll(key);
    }

    /**
     * 删除以prefix开头的全部键
     */
    public void delByPrefix(String prefix) {
        // SCAN with a MATCH pattern and a hint of 500 keys per step, looping until the cursor
        // returns to its start value. Keys are deleted one command at a time, and keys added
        // during the scan may be missed.
        ScanParams params = new ScanParams().match(prefix + "*").count(500);
        String cursor = ScanParams.SCAN_POINTER_START;
        do {
            ScanResult<String> page = jedis().scan(cursor, params);
            for (String key : page.getResult()) {
                jedis().del(key);
            }
            cursor = page.getCursor();
        } while (!ScanParams.SCAN_POINTER_START.equals(cursor));
    }
}

package ixrano.platform6.core.redisCacheManager;

import ixrano.platform6.core.properties.PlatformProperties;

import java.util.Map;

import redis.clients.jedis.JedisPooled;

/**
 * Redis缓存，地址取配置redis.host和redis.port
 */
public class CacheHelper {

    private static final CacheHelper INSTANCE = new CacheHelper();

    private JedisPooled jedis;

    public static CacheHelper getInstance() {
        return INSTANCE;
    }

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
}

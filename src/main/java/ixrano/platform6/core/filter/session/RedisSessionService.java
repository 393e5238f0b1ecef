/*
 * Reads a whole session hash from Redis through the shared CacheHelper. The singleton holds no
 * state of its own.
 */
package ixrano.platform6.core.filter.session;

import ixrano.platform6.core.redisCacheManager.CacheHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 存放在Redis中的会话：键platform6:session:&lt;会话id&gt;的hash，字段为会话属性
 */
public class RedisSessionService {

    public static final String KEY_PREFIX = "platform6:session:";

    private static final RedisSessionService INSTANCE = new RedisSessionService();

    public static RedisSessionService getInstance() {
        return INSTANCE;
    }

    /**
     * 会话属性，会话不存在时为空Map
     */
    public Map<String, Object> getSessionById(String sessionId) {
        // The Redis result is copied into a new HashMap, so callers may add or remove entries
        // without touching Redis.
        return new HashMap<String, Object>(CacheHelper.getInstance().hgetAll(KEY_PREFIX + sessionId));
    }
}

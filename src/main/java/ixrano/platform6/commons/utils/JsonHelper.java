/*
 * Wraps one shared Jackson ObjectMapper behind a singleton. It reads JSON into classes or generic
 * types and writes objects as JSON. Jackson IOExceptions become IllegalArgumentException, so
 * callers need no checked handling.
 */
package ixrano.platform6.commons.utils;

import java.io.IOException;
import java.text.DateFormat;

import org.apache.commons.lang3.StringUtils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * JSON转换，出错时抛出非受检异常；空字符串读为null
 */
public class JsonHelper {

    private static final JsonHelper INSTANCE = new JsonHelper();

    /**
     * Unknown JSON fields are ignored instead of failing the read. The mapper is never
     * reconfigured after this point, so one instance is shared by all threads.
     */
    private final ObjectMapper mapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    public static JsonHelper getInstance() {
        return INSTANCE;
    }

    public <T> T readValue(String json, Class<T> type) {
        if (StringUtils.isBlank(json)) {
            return null;
        }
        try {
            return mapper.readValue(json, type);
        } catch (IOException e) {
            throw new IllegalArgumentException("JSON不能转换为" + type.getSimpleName() + "：" + e.getMessage(), e);
        }
    }

    public <T> T readValue(String json, TypeReference<T> type) {
        // Passes a null format, which reads with the shared mapper unchanged.
        return readValue(json, null, type);
    }

    /**
     * 按给定的日期格式读取日期字段；DateFormat不是线程安全的，每次调用复制一份
     */
    public <T> T readValue(String json, DateFormat dateFormat, TypeReference<T> type) {
        if (StringUtils.isBlank(json)) {
            return null;
        }
        try {
            // The custom format goes on a copy, so the shared mapper keeps its own date handling
            // for other callers.
            ObjectMapper reader = dateFormat == null ? mapper : mapper.copy().setDateFormat((DateFormat) dateFormat.clone());
            return reader.readValue(json, type);
        } catch (IOException e) {
            throw new IllegalArgumentException("JSON不能转换：" + e.getMessage(), e);
        }
    }

    public String writeValueAsString(Object value) {
        try {
            // Jackson writes a null value as the JSON text null.
            return mapper.writeValueAsString(value);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException("对象不能转换为JSON：" + e.getMessage(), e);
        }
    }
}

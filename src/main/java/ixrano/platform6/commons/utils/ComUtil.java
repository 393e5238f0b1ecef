/*
 * Static helpers that map a DTO property to a column name by reflection, make random 32-character
 * ids and find the web root through the current Spring web context.
 */
package ixrano.platform6.commons.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Date;
import java.util.UUID;

import org.springframework.util.ReflectionUtils;
import org.springframework.web.context.ContextLoader;

/**
 * 通用工具
 */
public class ComUtil {

    /**
     * DTO属性对应的数据库列名（驼峰转大写下划线）；不是持久化属性时返回null。
     * 持久化属性是类中声明的非static、非transient、简单类型（字符串、数字、日期、布尔）的字段。
     */
    public static String getColumn(Class<?> dtoClass, String property) {
        // The name check runs first, so blank names or names with dots or underscores return null
        // before any reflection.
        if (property == null || !property.matches("[A-Za-z][A-Za-z0-9]*")) {
            return null;
        }
        // findField also searches superclasses, so inherited fields count as well.
        Field field = ReflectionUtils.findField(dtoClass, property);
        if (field == null || Modifier.isStatic(field.getModifiers()) || Modifier.isTransient(field.getModifiers())) {
            return null;
        }
        Class<?> type = field.getType();
        if (!(type.isPrimitive() || CharSequence.class.isAssignableFrom(type) || Number.class.isAssignableFrom(type)
                || Date.class.isAssignableFrom(type) || Boolean.class == type)) {
            return null;
        }
        // An underscore goes between each lowercase letter or digit and a following capital:
        // "lastUpdateDate" becomes "LAST_UPDATE_DATE", and "userID" becomes "USER_ID".
        return property.replaceAll("([a-z0-9])([A-Z])", "$1_$2").toUpperCase();
    }

    /**
     * 新的主键：32位小写十六进制
     */
    public static String getId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * Web应用根目录
     */
    public static String getRootPath() {
        return ContextLoader.getCurrentWebApplicationContext().getServletContext().getRealPath("/");
    }
}

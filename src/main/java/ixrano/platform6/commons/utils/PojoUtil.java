/*
 * Spring BeanWrapper helpers that stamp audit properties from the current request's session, copy
 * matching properties between beans and turn a bean into a map. In setSysProperties and
 * copyProperties, a property the bean lacks is skipped instead of raising an error.
 */
package ixrano.platform6.commons.utils;

import ixrano.platform6.api.session.SessionHelper;
import ixrano.platform6.core.properties.PlatformConstant;

import java.beans.PropertyDescriptor;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.BeanWrapper;
import org.springframework.beans.PropertyAccessorFactory;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * DTO工具
 */
public class PojoUtil {

    /**
     * 填写审计属性：新增时填createdBy、creationDate、version和未填的orgIdentity，新增和修改都填lastUpdatedBy、
     * lastUpdateDate、lastUpdateIp。有请求时取当前用户，没有请求时只填日期和版本。
     */
    public static void setSysProperties(Object dto, PlatformConstant.OpType opType) {
        BeanWrapper bean = PropertyAccessorFactory.forBeanPropertyAccess(dto);
        // RequestContextHolder gives null outside a request thread, such as a scheduled task. Then
        // userId and the IP stay null, and set() leaves those properties untouched.
        ServletRequestAttributes attributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
        HttpServletRequest request = attributes == null ? null : attributes.getRequest();
        String userId = request == null ? null : SessionHelper.getLoginSysUserId(request);
        // Creation and last-update dates use one timestamp, so an inserted row has them equal.
        Date now = new Date();
        if (opType == PlatformConstant.OpType.insert) {
            set(bean, "createdBy", userId);
            set(bean, "creationDate", now);
            set(bean, "version", 1L);
            // Readability is checked first because getPropertyValue throws on a DTO without
            // orgIdentity. An orgIdentity the caller has already set is kept.
            if (request != null && bean.isReadableProperty("orgIdentity") && bean.getPropertyValue("orgIdentity") == null) {
                set(bean, "orgIdentity", SessionHelper.getCurrentOrgIdentity(request));
            }
        }
        set(bean, "lastUpdatedBy", userId);
        set(bean, "lastUpdateDate", now);
        set(bean, "lastUpdateIp", request == null ? null : request.getRemoteAddr());
    }

    /**
     * Null values are never written, so this helper never clears an existing value.
     */
    private static void set(BeanWrapper bean, String property, Object value) {
        if (value != null && bean.isWritableProperty(property)) {
            bean.setPropertyValue(property, value);
        }
    }

    /**
     * 把source的属性复制到target；onlyNotNull为true时只复制source中不为null的属性
     */
    public static void copyProperties(Object target, Object source, boolean onlyNotNull) {
        BeanWrapper from = PropertyAccessorFactory.forBeanPropertyAccess(source);
        BeanWrapper to = PropertyAccessorFactory.forBeanPropertyAccess(target);
        // The source descriptors include "class", which the target cannot write, so the
        // writability check skips it.
        for (PropertyDescriptor pd : from.getPropertyDescriptors()) {
            String name = pd.getName();
            if (from.isReadableProperty(name) && to.isWritableProperty(name)) {
                Object value = from.getPropertyValue(name);
                // With onlyNotNull false, a null source value overwrites the target. With true,
                // the target keeps its own value.
                if (value != null || !onlyNotNull) {
                    to.setPropertyValue(name, value);
                }
            }
        }
    }

    /**
     * 属性名到属性值的Map
     */
    public static Map<String, Object> toMap(Object bean) {
        Map<String, Object> map = new HashMap<>();
        BeanWrapper wrapper = PropertyAccessorFactory.forBeanPropertyAccess(bean);
        for (PropertyDescriptor pd : wrapper.getPropertyDescriptors()) {
            // Getter-only properties are included and null values are kept. Only "class" is left
            // out.
            if (pd.getReadMethod() != null && !"class".equals(pd.getName())) {
                map.put(pd.getName(), wrapper.getPropertyValue(pd.getName()));
            }
        }
        return map;
    }
}

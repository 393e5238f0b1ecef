/*
 * Hook contract called around form data changes, receiving the entity before and after as maps.
 */
package ixrano.platform6.eform.service;

import java.util.Map;

/**
 * 表单自定义按钮的事件类：数据保存、删除前后调用
 */
public interface EformHandlerEvent {

    void beforeEvent(Map<String, Object> oldEntity, Map<String, Object> newEntity);

    void afterEvent(Map<String, Object> oldEntity, Map<String, Object> newEntity);
}

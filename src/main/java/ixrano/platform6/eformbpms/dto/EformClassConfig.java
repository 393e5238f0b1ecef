/*
 * Serializable bean registering one server-side class a form can use, with its type, description
 * and sort position; values are only stored and returned.
 */
package ixrano.platform6.eformbpms.dto;

import java.io.Serializable;

/**
 * 表单类配置：表单可选用的服务端类（事件类、转换类等）
 */
public class EformClassConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    /**
     * Class name as a plain string; nothing here loads or checks it.
     */
    private String className;
    private String classType;
    private String classDesc;
    /**
     * Nullable sort key, a Long so an unset order stays null.
     */
    private Long orderBy;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getClassType() {
        return classType;
    }

    public void setClassType(String classType) {
        this.classType = classType;
    }

    public String getClassDesc() {
        return classDesc;
    }

    public void setClassDesc(String classDesc) {
        this.classDesc = classDesc;
    }

    public Long getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(Long orderBy) {
        this.orderBy = orderBy;
    }
}

/*
 * Describes a custom button on a table as a serializable bean: owning table, operation code,
 * label, event class name, script, default flag and sort order. The accessors store and return
 * values as given and check nothing.
 */
package ixrano.platform6.eform.dto;

import java.io.Serializable;

/**
 * 表的自定义按钮：buttonCode为操作（insert、update等），eventClass为事件类
 */
public class EformCustomButton implements Serializable {

    /**
     * The fixed value keeps serialized instances readable as long as the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String tableId;
    /**
     * ButtonType codes are lower case, such as "insert", so a stored code must match that case to
     * correspond to one of them.
     */
    private String buttonCode;
    private String buttonName;
    private String eventClass;
    private String script;
    /**
     * This flag is a plain string; nothing here limits its values.
     */
    private String isDefault;
    /**
     * The boxed Long lets an unset order stay null rather than 0.
     */
    private Long orderBy;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTableId() {
        return tableId;
    }

    public void setTableId(String tableId) {
        this.tableId = tableId;
    }

    public String getButtonCode() {
        return buttonCode;
    }

    public void setButtonCode(String buttonCode) {
        this.buttonCode = buttonCode;
    }

    public String getButtonName() {
        return buttonName;
    }

    public void setButtonName(String buttonName) {
        this.buttonName = buttonName;
    }

    public String getEventClass() {
        return eventClass;
    }

    public void setEventClass(String eventClass) {
        this.eventClass = eventClass;
    }

    public String getScript() {
        return script;
    }

    public void setScript(String script) {
        this.script = script;
    }

    public String getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(String isDefault) {
        this.isDefault = isDefault;
    }

    public Long getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(Long orderBy) {
        this.orderBy = orderBy;
    }
}

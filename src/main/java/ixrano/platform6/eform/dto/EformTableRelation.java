/*
 * Serializable bean that links a parent table to a child table for one form version, together with
 * the child column holding the foreign key; values are only stored and returned through plain
 * accessors.
 */
package ixrano.platform6.eform.dto;

import java.io.Serializable;

/**
 * 主子表关系：targetId为表单版本id，fkColName为子表的外键列
 */
public class EformTableRelation implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * In relations built by BpmsCacheUtils.getEformTableRelation this is the design id and the
     * child table id joined by a colon, e.g. "T5:C2".
     */
    private String id;
    private String targetId;
    private String parentTableId;
    private String childTableId;
    private String fkColName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public String getParentTableId() {
        return parentTableId;
    }

    public void setParentTableId(String parentTableId) {
        this.parentTableId = parentTableId;
    }

    public String getChildTableId() {
        return childTableId;
    }

    public void setChildTableId(String childTableId) {
        this.childTableId = childTableId;
    }

    public String getFkColName() {
        return fkColName;
    }

    public void setFkColName(String fkColName) {
        this.fkColName = fkColName;
    }
}

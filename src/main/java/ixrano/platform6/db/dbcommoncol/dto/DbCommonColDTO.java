/*
 * Holds one entry of a reusable column library as a serializable bean: name, label, type code,
 * length, decimal places, category code, sort order, organization and version. The getters and
 * setters store and return values as given and check nothing.
 */
package ixrano.platform6.db.dbcommoncol.dto;

import java.io.Serializable;

/**
 * 常用字段库中的字段
 */
public class DbCommonColDTO implements Serializable {

    /**
     * The fixed value keeps serialized instances readable across builds as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The key is stored as given; this class neither generates nor checks its format.
     */
    private String id;

    /** 字段名 */
    private String colName;

    /** 显示名称 */
    private String colLabel;

    /** 字段类型，通用代码PLATFORM_DB_COL_TYPE */
    private String colType;

    /** 长度 */
    private Long colLength;

    /** 小数位数 */
    private Long colDecimal;

    /** 字段分类，通用代码PLATFORM_DB_COL_CLASS */
    private String colClass;

    /** 排序号 */
    private Long orderBy;

    /** 组织标识 */
    private String orgIdentity;

    /** 版本 */
    private Long version;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getColName() {
        return colName;
    }

    public void setColName(String colName) {
        this.colName = colName;
    }

    public String getColLabel() {
        return colLabel;
    }

    public void setColLabel(String colLabel) {
        this.colLabel = colLabel;
    }

    public String getColType() {
        return colType;
    }

    public void setColType(String colType) {
        this.colType = colType;
    }

    /**
     * Returns null when no length is set; the boxed Long keeps "unset" apart from 0.
     */
    public Long getColLength() {
        return colLength;
    }

    public void setColLength(Long colLength) {
        this.colLength = colLength;
    }

    /**
     * Returns null when no decimal places are set, which is not the same as 0.
     */
    public Long getColDecimal() {
        return colDecimal;
    }

    public void setColDecimal(Long colDecimal) {
        this.colDecimal = colDecimal;
    }

    public String getColClass() {
        return colClass;
    }

    public void setColClass(String colClass) {
        this.colClass = colClass;
    }

    /**
     * Returns null when no sort order is set.
     */
    public Long getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(Long orderBy) {
        this.orderBy = orderBy;
    }

    public String getOrgIdentity() {
        return orgIdentity;
    }

    public void setOrgIdentity(String orgIdentity) {
        this.orgIdentity = orgIdentity;
    }

    public Long getVersion() {
        return version;
    }

    public void setVersion(Long version) {
        this.version = version;
    }
}

/*
 * Holds the metadata of one table column as a serializable bean: owning table id, name, label,
 * type, length, scale, primary-key flag, order, organization and version. DbControlUtil builds and
 * saves these through the db service, and DbExcutorUtil turns colType, colLength and colDecimal
 * into SQL column types when it creates or alters tables.
 */
package ixrano.platform6.db.dbtablecol.dto;

import java.io.Serializable;

/**
 * 数据表字段的元数据
 */
public class DbTableColDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * For base columns that setBaseCol adds, this id is filled with ComUtil.getId().
     */
    private String id;

    /** 所属表DbTable的id */
    private String tableId;

    /** 字段名 */
    private String colName;

    /** 显示名称 */
    private String colLabel;

    /** 类型：VARCHAR2、NUMBER、DATE、CLOB、BLOB */
    private String colType;

    /** 长度（NUMBER为精度） */
    private Long colLength;

    /** 小数位数 */
    private Long colDecimal;

    /** 是否主键：Y/N */
    private String colIsPk;

    /** 排序号 */
    private Long colOrder;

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

    public String getTableId() {
        return tableId;
    }

    /**
     * insertOrUpdateDbTableCol overwrites this value with its tableId argument whenever that
     * argument is non-null.
     */
    public void setTableId(String tableId) {
        this.tableId = tableId;
    }

    public String getColName() {
        return colName;
    }

    /**
     * createDbTable and setBaseCol compare names upper-cased, so "created_by" counts the same as
     * the base column CREATED_BY.
     */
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

    /**
     * typeOf upper-cases the type before matching, so "varchar2" maps to VARCHAR just like
     * "VARCHAR2"; a type it does not know must pass the identifier check.
     */
    public void setColType(String colType) {
        this.colType = colType;
    }

    public Long getColLength() {
        return colLength;
    }

    /**
     * A null length makes typeOf use VARCHAR(255) for VARCHAR2 and DOUBLE for NUMBER.
     */
    public void setColLength(Long colLength) {
        this.colLength = colLength;
    }

    public Long getColDecimal() {
        return colDecimal;
    }

    public void setColDecimal(Long colDecimal) {
        this.colDecimal = colDecimal;
    }

    public String getColIsPk() {
        return colIsPk;
    }

    /**
     * Only the exact string "Y" marks a key column in getPk and createDbTable; "y" or "true" do
     * not.
     */
    public void setColIsPk(String colIsPk) {
        this.colIsPk = colIsPk;
    }

    public Long getColOrder() {
        return colOrder;
    }

    public void setColOrder(Long colOrder) {
        this.colOrder = colOrder;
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

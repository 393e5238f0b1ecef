/*
 * Holds one table index as a serializable bean: owning table, index name, comma-separated columns,
 * type and version, plus a display name for the type. DbControlUtil sends these to the db service,
 * and DbExcutorUtil.createIndex receives the name, the columns and the type as plain strings.
 */
package ixrano.platform6.db.dbtableindex.dto;

import java.io.Serializable;

/**
 * 数据表索引的元数据
 */
public class DbTableIndexDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;

    /** 所属表DbTable的id */
    private String tableId;

    /** 索引名 */
    private String indexName;

    /** 索引字段，多个用逗号分隔 */
    private String indexCol;

    /** 索引类型：Normal、Unique、Bitmap */
    private String indexType;

    /** 版本 */
    private Long version;

    /** 索引类型的显示名称 */
    private transient String indexTypeName;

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

    public String getIndexName() {
        return indexName;
    }

    public void setIndexName(String indexName) {
        this.indexName = indexName;
    }

    public String getIndexCol() {
        return indexCol;
    }

    /**
     * createIndex splits this value on commas with any surrounding spaces, so "A ,B" becomes "A,
     * B"; each part must be a plain identifier.
     */
    public void setIndexCol(String indexCol) {
        this.indexCol = indexCol;
    }

    public String getIndexType() {
        return indexType;
    }

    /**
     * createIndex accepts only "" or "Bitmap" (both build a plain index) and "Unique"; any other
     * value throws DaoException.
     */
    public void setIndexType(String indexType) {
        this.indexType = indexType;
    }

    public Long getVersion() {
        return version;
    }

    public void setVersion(Long version) {
        this.version = version;
    }

    /**
     * The field is transient, so Java serialization drops the display name and it is null after
     * deserialization.
     */
    public String getIndexTypeName() {
        return indexTypeName;
    }

    public void setIndexTypeName(String indexTypeName) {
        this.indexTypeName = indexTypeName;
    }
}

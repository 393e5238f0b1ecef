/*
 * Holds the metadata of one stored table as a serializable bean: name, description, category id,
 * whether the physical table exists, data source id and a type marker, plus a transient
 * foreign-key column name. DbControlUtil reads and writes these through the db service.
 */
package ixrano.platform6.db.dbtabletype.dto;

import java.io.Serializable;

/**
 * 数据表（存储模型）的元数据；字段和索引见DbTableColDTO、DbTableIndexDTO
 */
public class DbTable implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * updateDbTable and deleteDbTable clear the cache entries keyed by this id.
     */
    private String id;

    /** 表名，新建的表以DYN_开头 */
    private String tableName;

    /** 表说明 */
    private String tableComments;

    /** 所属分类DbTableType的id */
    private String tableType;

    /** 物理表是否已创建：Y/N */
    private String tableIsCreated;

    /** 数据源id，默认"dataSource" */
    private String dataSourceId;

    /** "1"为物理表，其他不建表 */
    private String dbType;

    /** 作为子表时的外键字段名（取自表关系，不保存） */
    private transient String fkColName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTableName() {
        return tableName;
    }

    /**
     * DbExcutorUtil accepts only names that match [A-Za-z_][A-Za-z0-9_$]*, so "DYN_ORDER" passes
     * and "1ORDER" throws DaoException.
     */
    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getTableComments() {
        return tableComments;
    }

    public void setTableComments(String tableComments) {
        this.tableComments = tableComments;
    }

    /**
     * This holds the id of a DbTableType node, not a type name.
     */
    public String getTableType() {
        return tableType;
    }

    public void setTableType(String tableType) {
        this.tableType = tableType;
    }

    public String getTableIsCreated() {
        return tableIsCreated;
    }

    public void setTableIsCreated(String tableIsCreated) {
        this.tableIsCreated = tableIsCreated;
    }

    public String getDataSourceId() {
        return dataSourceId;
    }

    public void setDataSourceId(String dataSourceId) {
        this.dataSourceId = dataSourceId;
    }

    public String getDbType() {
        return dbType;
    }

    public void setDbType(String dbType) {
        this.dbType = dbType;
    }

    /**
     * The field is transient, so it is not kept through Java serialization and reads null
     * afterwards.
     */
    public String getFkColName() {
        return fkColName;
    }

    public void setFkColName(String fkColName) {
        this.fkColName = fkColName;
    }
}

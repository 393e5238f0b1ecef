/*
 * Serializable bean for an operation on one row of one table: the table name, the data source it
 * lives in, the row's key and a list of TableColData column values.
 */
package ixrano.platform6.eformbpms.dto;

import java.io.Serializable;
import java.util.List;

/**
 * 一个表的一行数据的操作：表名、数据源id、主键值和列值
 */
public class TableData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String tableName;
    private String dataSourceId;
    /**
     * Key kept as a String, whatever the column's real type.
     */
    private String primaryKeyValue;
    /**
     * Null until set; the getter returns the same list, so changes through it reach the bean.
     */
    private List<TableColData> tableColDataList;

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getDataSourceId() {
        return dataSourceId;
    }

    public void setDataSourceId(String dataSourceId) {
        this.dataSourceId = dataSourceId;
    }

    public String getPrimaryKeyValue() {
        return primaryKeyValue;
    }

    public void setPrimaryKeyValue(String primaryKeyValue) {
        this.primaryKeyValue = primaryKeyValue;
    }

    public List<TableColData> getTableColDataList() {
        return tableColDataList;
    }

    public void setTableColDataList(List<TableColData> tableColDataList) {
        this.tableColDataList = tableColDataList;
    }
}

/*
 * Serializable bean pairing a table's name with its display title; both fields are set and read
 * through plain accessors, with no checks or defaults.
 */
package ixrano.platform6.eform.dto;

import java.io.Serializable;

/**
 * 表
 */
public class EformTables implements Serializable {

    private static final long serialVersionUID = 1L;

    private String tableName;
    private String tableTitle;

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getTableTitle() {
        return tableTitle;
    }

    public void setTableTitle(String tableTitle) {
        this.tableTitle = tableTitle;
    }
}

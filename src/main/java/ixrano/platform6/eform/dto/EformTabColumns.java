/*
 * Holds a column name and its type string in a serializable pair, with plain accessors and no
 * checks.
 */
package ixrano.platform6.eform.dto;

import java.io.Serializable;

/**
 * 表的列
 */
public class EformTabColumns implements Serializable {

    private static final long serialVersionUID = 1L;

    private String colName;
    /**
     * The type is free text; nothing here limits its values.
     */
    private String colType;

    public String getColName() {
        return colName;
    }

    public void setColName(String colName) {
        this.colName = colName;
    }

    public String getColType() {
        return colType;
    }

    public void setColType(String colType) {
        this.colType = colType;
    }
}

/*
 * Serializable bean for one column's value within a row operation, with its JDBC type and its
 * query comparison kind as EformConstant enums; TableData holds a list of these.
 */
package ixrano.platform6.eformbpms.dto;

import ixrano.platform6.eform.EformConstant;

import java.io.Serializable;

/**
 * 一列的值：列名、值、JDBC类型、查询比较方式
 */
public class TableColData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String colName;
    /**
     * Value kept as Object; no conversion to the JDBC type is done here.
     */
    private Object colValue;
    private EformConstant.ColJdbcTypeEnum colJdbcType;
    /**
     * May stay null; nothing here supplies a default comparison.
     */
    private EformConstant.ColSelectTypeEnum colSelectType;

    public String getColName() {
        return colName;
    }

    public void setColName(String colName) {
        this.colName = colName;
    }

    public Object getColValue() {
        return colValue;
    }

    public void setColValue(Object colValue) {
        this.colValue = colValue;
    }

    public EformConstant.ColJdbcTypeEnum getColJdbcType() {
        return colJdbcType;
    }

    public void setColJdbcType(EformConstant.ColJdbcTypeEnum colJdbcType) {
        this.colJdbcType = colJdbcType;
    }

    public EformConstant.ColSelectTypeEnum getColSelectType() {
        return colSelectType;
    }

    public void setColSelectType(EformConstant.ColSelectTypeEnum colSelectType) {
        this.colSelectType = colSelectType;
    }
}

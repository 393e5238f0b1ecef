package ixrano.platform6.api.eform.dto;

import java.io.Serializable;

/**
 * Stand-in for the platform's field value of a dynamic insert or update: column name, value and JDBC type name.
 */
public class FieldDataEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private String columnName;
    private Object data;
    private String dataType;

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }
}

/*
 * Form row for a module's form list, adding the name of the form's storage table to the inherited
 * form fields.
 */
package ixrano.platform6.eformbpms.dto;

/**
 * 模块下表单列表的一行：表单和其主存储表的表名
 */
public class EformFormView extends EformFormInfo {

    private static final long serialVersionUID = 1L;

    private String tableName;

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }
}

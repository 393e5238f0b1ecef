/*
 * Holds one table's data for saving. addField routes each field value by its data type into one of
 * two column-keyed maps, and putData fills the row map. Child tables nest as further
 * TableDataEntity instances in subData, forming a tree from the parent table downwards.
 */
package ixrano.platform6.eformbpms.vo;

import ixrano.platform6.api.eform.dto.FieldDataEntity;
import ixrano.platform6.eform.dto.EformCustomButton;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 一个表要保存的数据：按列名的字段值（CLOB列单独存放）、保存后的行数据、自定义按钮和子表数据
 */
public class TableDataEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private String tableName;
    private String tableTitle;
    private String pk;
    private String fkCol;
    private String datasourceId;
    /**
     * Insertion-ordered by column name; adding a second field with the same column name replaces
     * the first but keeps the first one's position.
     */
    private Map<String, FieldDataEntity> fields = new LinkedHashMap<>();
    /**
     * Keyed the same way as fields; only fields whose data type is CLOB, compared ignoring case,
     * land here.
     */
    private Map<String, FieldDataEntity> clobFields = new LinkedHashMap<>();
    private Map<String, Object> data = new HashMap<>();
    /**
     * Starts null, unlike the other collections, until setButton is called.
     */
    private List<EformCustomButton> button;
    private List<TableDataEntity> subData = new ArrayList<>();

    /**
     * 加入一个字段值，CLOB类型的放入clobFields
     */
    public void addField(FieldDataEntity field) {
        // The comparison ignores case, so "clob" and "Clob" also go to clobFields; a null data
        // type goes to fields.
        if ("CLOB".equalsIgnoreCase(field.getDataType())) {
            clobFields.put(field.getColumnName(), field);
        } else {
            fields.put(field.getColumnName(), field);
        }
    }

    public void putData(String key, Object value) {
        data.put(key, value);
    }

    public void addSubData(TableDataEntity sub) {
        subData.add(sub);
    }

    /**
     * True when subData holds at least one child entity, whether it was added through addSubData
     * or through the list returned by getSubData.
     */
    public boolean hasSub() {
        return !subData.isEmpty();
    }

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

    public String getPk() {
        return pk;
    }

    public void setPk(String pk) {
        this.pk = pk;
    }

    public String getFkCol() {
        return fkCol;
    }

    public void setFkCol(String fkCol) {
        this.fkCol = fkCol;
    }

    public String getDatasourceId() {
        return datasourceId;
    }

    public void setDatasourceId(String datasourceId) {
        this.datasourceId = datasourceId;
    }

    public Map<String, FieldDataEntity> getFields() {
        return fields;
    }

    public Map<String, FieldDataEntity> getClobFields() {
        return clobFields;
    }

    public Map<String, Object> getData() {
        return data;
    }

    /**
     * Swaps the whole map, so values put earlier through putData are dropped.
     */
    public void setData(Map<String, Object> data) {
        this.data = data;
    }

    public List<EformCustomButton> getButton() {
        return button;
    }

    public void setButton(List<EformCustomButton> button) {
        this.button = button;
    }

    /**
     * Returns the live list, so entries added here bypass addSubData but still count for hasSub.
     */
    public List<TableDataEntity> getSubData() {
        return subData;
    }
}

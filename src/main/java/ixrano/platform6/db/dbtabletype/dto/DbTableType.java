/*
 * Holds one node of the table-category tree as a serializable bean, linked to its parent by
 * parentId and ordered by orderBy. DbControlUtil fetches lists, single nodes and ancestor chains
 * of these from the db service.
 */
package ixrano.platform6.db.dbtabletype.dto;

import java.io.Serializable;

/**
 * 数据表分类（树形，根节点的parentId为"-1"）
 */
public class DbTableType implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * DbTable.tableType refers to this id.
     */
    private String id;

    /** 上级分类id，根为"-1" */
    private String parentId;

    /** 分类名称 */
    private String name;

    /** 排序号 */
    private Long orderBy;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns null when no order is set, which is not the same as 0.
     */
    public Long getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(Long orderBy) {
        this.orderBy = orderBy;
    }
}

/*
 * Serializable bean for one node of the form category tree, linked to its parent by id, with a
 * code, name, sort order and organisation.
 */
package ixrano.platform6.eformbpms.dto;

import java.io.Serializable;

/**
 * 表单分类，根节点的parentId为-1
 */
public class EformType implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String code;
    private String name;
    /**
     * Each child holds its parent's id, so a second-level category points at a first-level node,
     * which in turn points at -1.
     */
    private String parentId;
    /**
     * Nullable sort key among siblings.
     */
    private Long orderBy;
    private String orgIdentity;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public Long getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(Long orderBy) {
        this.orderBy = orderBy;
    }

    public String getOrgIdentity() {
        return orgIdentity;
    }

    public void setOrgIdentity(String orgIdentity) {
        this.orgIdentity = orgIdentity;
    }
}

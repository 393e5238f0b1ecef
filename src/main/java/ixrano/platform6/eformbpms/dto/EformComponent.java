/*
 * Serializable bean for a form module: its category link, code, name, sort order and owning
 * organisation, exposed through plain accessors only.
 */
package ixrano.platform6.eformbpms.dto;

import java.io.Serializable;

/**
 * 表单模块，属于一个表单分类
 */
public class EformComponent implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The id BpmsCacheUtils.logExport uses to look up the module and copy its name into an export
     * log.
     */
    private String id;
    /**
     * Id of the EformType category holding the module; EformFormInfo and EformViewInfo point back
     * at modules through eformComponentId.
     */
    private String eformTypeId;
    private String componentCode;
    private String componentName;
    /**
     * Nullable sort key within the category.
     */
    private Long orderBy;
    private String orgIdentity;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getEformTypeId() {
        return eformTypeId;
    }

    public void setEformTypeId(String eformTypeId) {
        this.eformTypeId = eformTypeId;
    }

    public String getComponentCode() {
        return componentCode;
    }

    public void setComponentCode(String componentCode) {
        this.componentCode = componentCode;
    }

    public String getComponentName() {
        return componentName;
    }

    public void setComponentName(String componentName) {
        this.componentName = componentName;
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

/*
 * Serializable bean linking a form module, and a form view id, to another organisation under a
 * mapping type; BpmsCacheUtils.insertEformOrgMap sends it to the eform service to be saved.
 */
package ixrano.platform6.eformbpms.dto;

import java.io.Serializable;

/**
 * 表单模块与其他组织的共享关系
 */
public class EformOrgMap implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String componentId;
    /**
     * Set alongside componentId; nothing here requires either one.
     */
    private String formViewId;
    private String orgIdentity;
    /**
     * Mapping kind as a plain string; allowed values are not checked here.
     */
    private String mapType;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getComponentId() {
        return componentId;
    }

    public void setComponentId(String componentId) {
        this.componentId = componentId;
    }

    public String getFormViewId() {
        return formViewId;
    }

    public void setFormViewId(String formViewId) {
        this.formViewId = formViewId;
    }

    public String getOrgIdentity() {
        return orgIdentity;
    }

    public void setOrgIdentity(String orgIdentity) {
        this.orgIdentity = orgIdentity;
    }

    public String getMapType() {
        return mapType;
    }

    public void setMapType(String mapType) {
        this.mapType = mapType;
    }
}

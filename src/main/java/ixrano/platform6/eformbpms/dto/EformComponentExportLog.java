/*
 * Serializable record of one module export: which module, its name at that time, the export kind,
 * the user and the date. BpmsCacheUtils.logExport fills the module fields, type and user id before
 * sending it to the eform service.
 */
package ixrano.platform6.eformbpms.dto;

import java.io.Serializable;
import java.util.Date;

/**
 * 表单模块导出日志
 */
public class EformComponentExportLog implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String componentId;
    private String componentName;
    /**
     * logExport sets this to "eform" for forms and "view" for list views.
     */
    private String exportType;
    private String userId;
    /**
     * Transient, so Java serialization drops it and a deserialized copy has null here while userId
     * is kept.
     */
    private transient String userName;
    private Date exportDate;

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

    public String getComponentName() {
        return componentName;
    }

    public void setComponentName(String componentName) {
        this.componentName = componentName;
    }

    public String getExportType() {
        return exportType;
    }

    public void setExportType(String exportType) {
        this.exportType = exportType;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public Date getExportDate() {
        return exportDate;
    }

    public void setExportDate(Date exportDate) {
        this.exportDate = exportDate;
    }
}

/*
 * Serializable bean for a list view: code, name, style, current version, enabled and publish
 * markers, owning module and organisation, plus schema and layout bytes.
 * BpmsCacheUtils.getViewExportXml fills the byte fields from the current EformViewContent before
 * export.
 */
package ixrano.platform6.eformbpms.dto;

import java.io.Serializable;

/**
 * 列表视图
 */
public class EformViewInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    /**
     * Code, current version and style become folders of the runtime page path in reCreateViewJsp;
     * e.g. code LIST1, version V2, style grid gives
     * ixrano/eformmodule/view/LIST1/V2/grid/view<ms>.jsp.
     */
    private String viewCode;
    private String viewName;
    private String viewStyle;
    private String currentVersion;
    /**
     * enabled and publishStatus are string markers, unchecked here.
     */
    private String enabled;
    private String publishStatus;
    /**
     * Module id; getViewExportXml uses it to log the export against the module.
     */
    private String eformComponentId;
    private String orgIdentity;
    /**
     * The getters and setters pass the same arrays through, with no copy.
     */
    private byte[] viewSchema;
    private byte[] viewLayout;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getViewCode() {
        return viewCode;
    }

    public void setViewCode(String viewCode) {
        this.viewCode = viewCode;
    }

    public String getViewName() {
        return viewName;
    }

    public void setViewName(String viewName) {
        this.viewName = viewName;
    }

    public String getViewStyle() {
        return viewStyle;
    }

    public void setViewStyle(String viewStyle) {
        this.viewStyle = viewStyle;
    }

    public String getCurrentVersion() {
        return currentVersion;
    }

    public void setCurrentVersion(String currentVersion) {
        this.currentVersion = currentVersion;
    }

    public String getEnabled() {
        return enabled;
    }

    public void setEnabled(String enabled) {
        this.enabled = enabled;
    }

    public String getPublishStatus() {
        return publishStatus;
    }

    public void setPublishStatus(String publishStatus) {
        this.publishStatus = publishStatus;
    }

    public String getEformComponentId() {
        return eformComponentId;
    }

    public void setEformComponentId(String eformComponentId) {
        this.eformComponentId = eformComponentId;
    }

    public String getOrgIdentity() {
        return orgIdentity;
    }

    public void setOrgIdentity(String orgIdentity) {
        this.orgIdentity = orgIdentity;
    }

    public byte[] getViewSchema() {
        return viewSchema;
    }

    public void setViewSchema(byte[] viewSchema) {
        this.viewSchema = viewSchema;
    }

    public byte[] getViewLayout() {
        return viewLayout;
    }

    public void setViewLayout(byte[] viewLayout) {
        this.viewLayout = viewLayout;
    }
}

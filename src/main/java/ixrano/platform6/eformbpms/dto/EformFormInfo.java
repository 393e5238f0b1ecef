/*
 * Serializable bean for one form: identity, display style, current design version, storage table,
 * owning module, workflow and publish markers, owner department and user, organisation, and a free
 * map of extra attributes. BpmsCacheUtils caches it in Redis as JSON, reads currentVersion to pick
 * the default design, and reads the tableJs attribute when building a runtime page.
 */
package ixrano.platform6.eformbpms.dto;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 表单：dataSourceId为主存储表（DbTable）的id，currentVersion为当前版本（如V1），attrs为附加属性
 */
public class EformFormInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    /**
     * createJSP uses the code as a folder of the runtime page path, ahead of the version and
     * style.
     */
    private String formCode;
    private String formName;
    private String formStyle;
    private String currentVersion;
    private String dataSourceId;
    private String eformComponentId;
    private String isBpm;
    /**
     * enabled, publishStatus and isBpm are string markers; their values are not checked here.
     */
    private String enabled;
    private String publishStatus;
    private String deptId;
    private String userId;
    private String orgIdentity;
    /**
     * Starts as an empty HashMap so putAttr works on a new bean; after setAttrs(null), putAttr
     * throws NullPointerException.
     */
    private Map<String, Object> attrs = new HashMap<String, Object>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFormCode() {
        return formCode;
    }

    public void setFormCode(String formCode) {
        this.formCode = formCode;
    }

    public String getFormName() {
        return formName;
    }

    public void setFormName(String formName) {
        this.formName = formName;
    }

    public String getFormStyle() {
        return formStyle;
    }

    public void setFormStyle(String formStyle) {
        this.formStyle = formStyle;
    }

    public String getCurrentVersion() {
        return currentVersion;
    }

    public void setCurrentVersion(String currentVersion) {
        this.currentVersion = currentVersion;
    }

    public String getDataSourceId() {
        return dataSourceId;
    }

    public void setDataSourceId(String dataSourceId) {
        this.dataSourceId = dataSourceId;
    }

    public String getEformComponentId() {
        return eformComponentId;
    }

    public void setEformComponentId(String eformComponentId) {
        this.eformComponentId = eformComponentId;
    }

    public String getIsBpm() {
        return isBpm;
    }

    public void setIsBpm(String isBpm) {
        this.isBpm = isBpm;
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

    public String getDeptId() {
        return deptId;
    }

    public void setDeptId(String deptId) {
        this.deptId = deptId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getOrgIdentity() {
        return orgIdentity;
    }

    public void setOrgIdentity(String orgIdentity) {
        this.orgIdentity = orgIdentity;
    }

    /**
     * Returns the live map, not a copy, so a caller's changes show up in the bean and in its
     * cached JSON once written.
     */
    public Map<String, Object> getAttrs() {
        return attrs;
    }

    public void setAttrs(Map<String, Object> attrs) {
        this.attrs = attrs;
    }

    /**
     * Adds or replaces one entry; a repeated key keeps only the last value. For example
     * putAttr("tableJs", "a.js,b.js") makes createJSP emit two script tags.
     */
    public void putAttr(String key, Object value) {
        attrs.put(key, value);
    }
}

/*
 * Serializable bean for one published form shown as a tree node: its id, code, name, the module it
 * belongs to and the isBpm marker, all with plain accessors.
 */
package ixrano.platform6.eformbpms.dto;

import java.io.Serializable;

/**
 * 已发布表单（选择树的表单节点）
 */
public class BpmFormView implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String formCode;
    private String formName;
    /**
     * Id of the owning module, the same link EformFormInfo carries under this name.
     */
    private String eformComponentId;
    /**
     * A String marker, not a boolean; its allowed values are not checked here.
     */
    private String isBpm;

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
}

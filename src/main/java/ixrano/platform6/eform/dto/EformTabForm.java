/*
 * Holds one saved version of a form design, tied to a form id and a table id, as a serializable
 * bean. Content, layout and script are raw byte arrays, while CSS, JS and a CSS URL are strings.
 * attribute08 carries the version number and lastUpdateDate the update time. The accessors store
 * and return references unchanged.
 */
package ixrano.platform6.eform.dto;

import java.io.Serializable;
import java.util.Date;

/**
 * 表单设计的一个版本：内容、布局、脚本、样式，attribute08为版本号
 */
public class EformTabForm implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String formId;
    private String tableId;
    /**
     * The byte arrays are kept by reference: setters keep the caller's array and getters return
     * the same one, so changes on either side show in this object.
     */
    private byte[] formContent;
    private byte[] formLayout;
    private byte[] formScript;
    private String tableCss;
    private String tableJs;
    private String tableUrlCss;
    /**
     * The version number is a String, so comparing versions without parsing them is textual: "10"
     * sorts before "9".
     */
    private String attribute08;
    /**
     * Date is mutable and is shared the same way, not copied.
     */
    private Date lastUpdateDate;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public String getTableId() {
        return tableId;
    }

    public void setTableId(String tableId) {
        this.tableId = tableId;
    }

    public byte[] getFormContent() {
        return formContent;
    }

    public void setFormContent(byte[] formContent) {
        this.formContent = formContent;
    }

    public byte[] getFormLayout() {
        return formLayout;
    }

    public void setFormLayout(byte[] formLayout) {
        this.formLayout = formLayout;
    }

    public byte[] getFormScript() {
        return formScript;
    }

    public void setFormScript(byte[] formScript) {
        this.formScript = formScript;
    }

    public String getTableCss() {
        return tableCss;
    }

    public void setTableCss(String tableCss) {
        this.tableCss = tableCss;
    }

    public String getTableJs() {
        return tableJs;
    }

    public void setTableJs(String tableJs) {
        this.tableJs = tableJs;
    }

    public String getTableUrlCss() {
        return tableUrlCss;
    }

    public void setTableUrlCss(String tableUrlCss) {
        this.tableUrlCss = tableUrlCss;
    }

    public String getAttribute08() {
        return attribute08;
    }

    public void setAttribute08(String attribute08) {
        this.attribute08 = attribute08;
    }

    public Date getLastUpdateDate() {
        return lastUpdateDate;
    }

    public void setLastUpdateDate(Date lastUpdateDate) {
        this.lastUpdateDate = lastUpdateDate;
    }
}

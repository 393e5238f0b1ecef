/*
 * Serializable bean for one stored version of a list view, holding its structure and layout as raw
 * bytes. BpmsCacheUtils copies the current version's bytes onto EformViewInfo for export and
 * decodes the layout as UTF-8 when writing the view's runtime page.
 */
package ixrano.platform6.eformbpms.dto;

import java.io.Serializable;
import java.util.Date;

/**
 * 列表视图的一个版本：视图结构（XML）和布局
 */
public class EformViewContent implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String viewId;
    /**
     * Version label that getViewContent matches against EformViewInfo.currentVersion to find the
     * current content.
     */
    private String version;
    private byte[] viewSchema;
    private byte[] viewLayout;
    /**
     * reCreateViewJsp puts its millisecond value in the page file name, so it must be set before
     * that call.
     */
    private Date lastUpdateDate;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getViewId() {
        return viewId;
    }

    public void setViewId(String viewId) {
        this.viewId = viewId;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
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

    public Date getLastUpdateDate() {
        return lastUpdateDate;
    }

    public void setLastUpdateDate(Date lastUpdateDate) {
        this.lastUpdateDate = lastUpdateDate;
    }
}

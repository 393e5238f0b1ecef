/*
 * Serializable bean for a snapshot of form data taken at a workflow task: it ties a form, a design
 * version, a flow entry, a task and a business record to a raw data blob, with the usual
 * organisation and audit columns. It only holds values; nothing here reads or writes the blob's
 * content.
 */
package ixrano.platform6.eformbpms.dto;

import java.io.Serializable;
import java.util.Date;

/**
 * 流程任务的表单数据快照，表EFORM_FLOW_COPY；dataLob为UTF-8的JSON
 */
public class EformFlowCopy implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    /**
     * Form id and its design version as a string, in the same style as
     * EformFormInfo.currentVersion (such as V1).
     */
    private String eformFormId;
    private String eformVersion;
    /**
     * Entry and task ids of the workflow step, and the id of the business row the snapshot belongs
     * to.
     */
    private String entryId;
    private String taskId;
    private String businessId;
    /**
     * Raw bytes, decoded as UTF-8 to get the JSON; the getter and setter pass the same array
     * through, so callers share it with the bean.
     */
    private byte[] dataLob;
    /**
     * Organisation and audit columns, the same set as on DemoEquipDTO.
     */
    private String orgIdentity;
    private String createdBy;
    private Date creationDate;
    private String lastUpdatedBy;
    private Date lastUpdateDate;
    private String lastUpdateIp;
    /**
     * Row version as a nullable Long; nothing here increments it.
     */
    private Long version;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getEformFormId() {
        return eformFormId;
    }

    public void setEformFormId(String eformFormId) {
        this.eformFormId = eformFormId;
    }

    public String getEformVersion() {
        return eformVersion;
    }

    public void setEformVersion(String eformVersion) {
        this.eformVersion = eformVersion;
    }

    public String getEntryId() {
        return entryId;
    }

    public void setEntryId(String entryId) {
        this.entryId = entryId;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getBusinessId() {
        return businessId;
    }

    public void setBusinessId(String businessId) {
        this.businessId = businessId;
    }

    public byte[] getDataLob() {
        return dataLob;
    }

    public void setDataLob(byte[] dataLob) {
        this.dataLob = dataLob;
    }

    public String getOrgIdentity() {
        return orgIdentity;
    }

    public void setOrgIdentity(String orgIdentity) {
        this.orgIdentity = orgIdentity;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public String getLastUpdatedBy() {
        return lastUpdatedBy;
    }

    public void setLastUpdatedBy(String lastUpdatedBy) {
        this.lastUpdatedBy = lastUpdatedBy;
    }

    public Date getLastUpdateDate() {
        return lastUpdateDate;
    }

    public void setLastUpdateDate(Date lastUpdateDate) {
        this.lastUpdateDate = lastUpdateDate;
    }

    public String getLastUpdateIp() {
        return lastUpdateIp;
    }

    public void setLastUpdateIp(String lastUpdateIp) {
        this.lastUpdateIp = lastUpdateIp;
    }

    public Long getVersion() {
        return version;
    }

    public void setVersion(Long version) {
        this.version = version;
    }
}

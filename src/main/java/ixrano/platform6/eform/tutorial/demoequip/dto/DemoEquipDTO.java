/*
 * Serializable bean mirroring one demo equipment row: business fields (code, name, purchase date)
 * followed by the organisation and audit columns that other beans in this module also carry, all
 * exposed through plain accessors with no validation.
 */
package ixrano.platform6.eform.tutorial.demoequip.dto;

import java.io.Serializable;
import java.util.Date;

/**
 * 示例设备，表DEMO_EQUIP
 */
public class DemoEquipDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Row key, the value passed to DemoEquipDao.findDemoEquipById and deleteDemoEquipById.
     */
    private String id;

    private String equipCode;

    private String equipName;

    private Date purchaseDate;

    /**
     * Organisation the row belongs to; EformComponent, EformFormInfo and other beans here carry
     * the same field.
     */
    private String orgIdentity;

    /**
     * Audit columns: who created and who last changed the row, when, and from which address.
     */
    private String createdBy;

    private Date creationDate;

    private String lastUpdatedBy;

    private Date lastUpdateDate;

    private String lastUpdateIp;

    /**
     * Row version held as a nullable Long, so an unset value stays null rather than 0.
     */
    private Long version;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getEquipCode() {
        return equipCode;
    }

    public void setEquipCode(String equipCode) {
        this.equipCode = equipCode;
    }

    public String getEquipName() {
        return equipName;
    }

    public void setEquipName(String equipName) {
        this.equipName = equipName;
    }

    public Date getPurchaseDate() {
        return purchaseDate;
    }

    public void setPurchaseDate(Date purchaseDate) {
        this.purchaseDate = purchaseDate;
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

    /**
     * Prints only id, code and name, so dates and audit fields stay out of any text built from
     * this string.
     */
    @Override
    public String toString() {
        return "DemoEquipDTO[id=" + id + ", equipCode=" + equipCode + ", equipName=" + equipName + "]";
    }
}

package ixrano.platform6.api.sysuser.dto;

import java.io.Serializable;

/**
 * Stand-in for the platform's organisation record (only the properties this module reads), filled from
 * stubs/platform-data.json. validFlag "0" = no longer valid; isMulOrg "Y" = an organisation others may share with.
 */
public class SysOrg implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String orgCode;
    private String validFlag;
    private String isMulOrg;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOrgCode() {
        return orgCode;
    }

    public void setOrgCode(String orgCode) {
        this.orgCode = orgCode;
    }

    public String getValidFlag() {
        return validFlag;
    }

    public void setValidFlag(String validFlag) {
        this.validFlag = validFlag;
    }

    public String getIsMulOrg() {
        return isMulOrg;
    }

    public void setIsMulOrg(String isMulOrg) {
        this.isMulOrg = isMulOrg;
    }
}

package ixrano.platform6.api.sysuser;

import ixrano.platform6.api.sysuser.dto.SysOrg;
import ixrano.platform6.stubs.StubData;

import java.util.List;

import org.springframework.stereotype.Component;

/**
 * Stand-in for the platform's organisation service: the organisations of stubs/platform-data.json ("orgs").
 */
@Component
public class SysOrgAPI {

    /** the organisation, null for an unknown id */
    public SysOrg getSysOrgBySysOrgId(String orgId) {
        for (SysOrg org : getAllSysOrgList()) {
            if (org.getId().equals(orgId)) {
                return org;
            }
        }
        return null;
    }

    /** every organisation, valid or not */
    public List<SysOrg> getAllSysOrgList() {
        return StubData.list("orgs", SysOrg.class);
    }

    /** the organisation's name in the language (else in zh_CN), null for an unknown id */
    public String getSysOrgNameBySysOrgId(String orgId, String langCode) {
        return StubData.name(StubData.byId("orgs", orgId), langCode);
    }
}

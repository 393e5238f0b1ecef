package ixrano.platform6.api.eform;

import ixrano.platform6.api.sysuser.dto.SysOrg;
import ixrano.platform6.stubs.eform.EformManageRest;

import org.springframework.stereotype.Component;

/**
 * Stand-in for the platform's form service API: initOrgEformType makes sure the organisation has its root
 * form category (parent -1) in the eform host stand-in (ixrano.platform6.stubs.eform.EformManageRest).
 */
@Component
public class EformAPI {

    public void initOrgEformType(SysOrg sysOrg) {
        EformManageRest.initOrgRoot(sysOrg.getId(), sysOrg.getOrgCode());
    }
}

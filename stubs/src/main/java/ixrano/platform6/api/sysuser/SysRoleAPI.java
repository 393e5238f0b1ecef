package ixrano.platform6.api.sysuser;

import ixrano.platform6.api.session.SessionHelper;
import ixrano.platform6.api.sysuser.dto.SysRole;
import ixrano.platform6.stubs.StubData;

import com.fasterxml.jackson.databind.JsonNode;

import org.springframework.stereotype.Component;

/**
 * Stand-in for the platform's role service: the roles of stubs/platform-data.json ("roles"), named in the
 * current language.
 */
@Component
public class SysRoleAPI {

    /** the role, null for an unknown id */
    public SysRole getSysRoleById(String roleId) {
        JsonNode node = StubData.byId("roles", roleId);
        if (node.isMissingNode()) {
            return null;
        }
        SysRole role = new SysRole();
        role.setId(roleId);
        role.setRoleName(StubData.name(node, SessionHelper.getCurrentLanguageCode()));
        return role;
    }

    /** the role's name in the current language, null for an unknown id */
    public String getSysRoleNameById(String roleId) {
        return StubData.name(StubData.byId("roles", roleId), SessionHelper.getCurrentLanguageCode());
    }
}

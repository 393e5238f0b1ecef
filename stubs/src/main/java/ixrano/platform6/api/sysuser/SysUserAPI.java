package ixrano.platform6.api.sysuser;

import ixrano.platform6.api.sysuser.dto.SysUser;
import ixrano.platform6.stubs.StubData;

import org.springframework.stereotype.Component;

/**
 * Stand-in for the platform's user service: the users of stubs/platform-data.json ("users").
 */
@Component
public class SysUserAPI {

    /** the user, null for an unknown id */
    public SysUser getSysUserById(String userId) {
        for (SysUser user : StubData.list("users", SysUser.class)) {
            if (user.getId().equals(userId)) {
                return user;
            }
        }
        return null;
    }

    /** the user's name, null for an unknown id */
    public String getSysUserNameById(String userId) {
        SysUser user = getSysUserById(userId);
        return user == null ? null : user.getName();
    }
}

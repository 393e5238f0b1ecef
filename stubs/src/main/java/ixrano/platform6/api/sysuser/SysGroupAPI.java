package ixrano.platform6.api.sysuser;

import ixrano.platform6.stubs.StubData;

import org.springframework.stereotype.Component;

/**
 * Stand-in for the platform's user-group service: the groups of stubs/platform-data.json ("groups").
 */
@Component
public class SysGroupAPI {

    /** the group's name in the language (else in zh_CN), null for an unknown id */
    public String getSysGroupNameBySysGroupId(String groupId, String langCode) {
        return StubData.name(StubData.byId("groups", groupId), langCode);
    }
}

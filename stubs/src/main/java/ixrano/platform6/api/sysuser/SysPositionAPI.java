package ixrano.platform6.api.sysuser;

import ixrano.platform6.stubs.StubData;

import org.springframework.stereotype.Component;

/**
 * Stand-in for the platform's position service: the positions of stubs/platform-data.json ("positions").
 */
@Component
public class SysPositionAPI {

    /** the position's name in the language (else in zh_CN), null for an unknown id */
    public String getSysPositionNameBySysPositionId(String positionId, String langCode) {
        return StubData.name(StubData.byId("positions", positionId), langCode);
    }
}

package ixrano.platform6.api.sysuser;

import ixrano.platform6.stubs.StubData;

import org.springframework.stereotype.Component;

/**
 * Stand-in for the platform's department service: the departments of stubs/platform-data.json ("depts").
 */
@Component
public class SysDeptAPI {

    /** the department's name in the language (else in zh_CN), null for an unknown id */
    public String getSysDeptNameBySysDeptId(String deptId, String langCode) {
        return StubData.name(StubData.byId("depts", deptId), langCode);
    }
}

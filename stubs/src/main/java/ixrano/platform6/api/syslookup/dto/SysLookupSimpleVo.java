package ixrano.platform6.api.syslookup.dto;

import java.io.Serializable;

/**
 * Stand-in for the platform's lookup item: its code and its name in one language.
 */
public class SysLookupSimpleVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String lookupCode;
    private String lookupName;

    public SysLookupSimpleVo() {
    }

    public SysLookupSimpleVo(String lookupCode, String lookupName) {
        this.lookupCode = lookupCode;
        this.lookupName = lookupName;
    }

    public String getLookupCode() {
        return lookupCode;
    }

    public void setLookupCode(String lookupCode) {
        this.lookupCode = lookupCode;
    }

    public String getLookupName() {
        return lookupName;
    }

    public void setLookupName(String lookupName) {
        this.lookupName = lookupName;
    }
}

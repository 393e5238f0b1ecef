package ixrano.platform6.api.sysautocode;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.stereotype.Component;

/**
 * Stand-in for the platform's auto-numbering service: keeps in memory the code values handed out per business
 * record (handing them out is the platform's own screens' work, which this module never calls).
 */
@Component
public class SysAutoCodeAPI {

    private final Map<String, List<String>> valuesByBusinessId = new ConcurrentHashMap<>();

    /** releases the code values of the business record; nothing happens when it holds none */
    public void deleteAutoCodeValueByBusinessId(String businessId) {
        if (businessId != null) {
            valuesByBusinessId.remove(businessId);
        }
    }
}

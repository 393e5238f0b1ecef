package ixrano.platform6.api.bpmbusiness;

import ixrano.platform6.stubs.Workflow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Stand-in for the workflow engine's business API (a host program, not rebuilt here), over the process instances kept
 * in memory by ixrano.platform6.stubs.Workflow.
 */
@Component
public class BusinessAPI {

    @Autowired
    private Workflow workflow;

    /**
     * The running instances by kind: "eformwf" those of e-forms, "cformwf" those of the platform's common forms,
     * and "wfeform" the forms bound to a workflow, one entry per form and definition (formId, formCode, processDefId).
     */
    public Map<String, List<Map<String, Object>>> getFormWF() {
        List<Map<String, Object>> eforms = new ArrayList<>();
        List<Map<String, Object>> cforms = new ArrayList<>();
        Map<String, Map<String, Object>> bindings = new LinkedHashMap<>();
        for (Map<String, Object> instance : workflow.all()) {
            if (!"eform".equals(instance.get("formType"))) {
                cforms.add(instance);
                continue;
            }
            eforms.add(instance);
            if (instance.get("formId") != null) {
                Map<String, Object> binding = new LinkedHashMap<>();
                binding.put("formId", instance.get("formId"));
                binding.put("formCode", instance.get("formCode"));
                binding.put("processDefId", instance.get("processDefId"));
                bindings.put(instance.get("formId") + "/" + instance.get("processDefId"), binding);
            }
        }
        Map<String, List<Map<String, Object>>> wf = new HashMap<>();
        wf.put("eformwf", eforms);
        wf.put("cformwf", cforms);
        wf.put("wfeform", new ArrayList<>(bindings.values()));
        return wf;
    }
}

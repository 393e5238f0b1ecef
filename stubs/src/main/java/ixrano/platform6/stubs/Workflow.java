package ixrano.platform6.stubs;

import ixrano.platform6.commons.utils.ComUtil;
import ixrano.platform6.core.rest.client.RestClient;
import ixrano.platform6.core.rest.client.RestClientConfig;
import ixrano.platform6.core.rest.msg.ResponseMsg;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.core.GenericType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Stand-in support for the workflow engine: the process instances that BpmOperateService, BusinessService and
 * BusinessAPI share, in memory. It starts with the instances of stubs/platform-data.json ("processInstances",
 * common forms of the platform) and the definitions there ("processDefinitions") are the ones that can be started.
 * An instance is a map: id, processDefId, processName, formType ("eform" or "cform"), formCode, formId (the form's
 * id at the eform host), businessId (the form record), userId, deptId, startDate and its variables.
 */
@Component
public class Workflow {

    private static final Logger LOGGER = LoggerFactory.getLogger(Workflow.class);

    private final Map<String, Map<String, Object>> instances = Collections.synchronizedMap(new LinkedHashMap<>());

    @SuppressWarnings("unchecked")
    public Workflow() {
        for (Map<String, Object> instance : StubData.list("processInstances", Map.class)) {
            instance.put("processName", definitionName((String) instance.get("processDefId")));
            instance.put("variables", new HashMap<>());
            instances.put((String) instance.get("id"), instance);
        }
    }

    private static String definitionName(String processDefId) {
        return StubData.byId("processDefinitions", processDefId).path("name").asText(null);
    }

    /** starts an e-form instance for the record variables.id; refuses an unknown definition */
    public String start(String processDefId, String formCode, String userId, String deptId, Map<String, Object> vars) {
        String name = definitionName(processDefId);
        if (name == null) {
            throw new IllegalArgumentException("unknown process definition: " + processDefId);
        }
        Map<String, Object> instance = new LinkedHashMap<>();
        String id = ComUtil.getId();
        instance.put("id", id);
        instance.put("processDefId", processDefId);
        instance.put("processName", name);
        instance.put("formType", "eform");
        instance.put("formCode", formCode);
        instance.put("formId", formIdOf(formCode));
        instance.put("businessId", vars.get("id"));
        instance.put("userId", userId);
        instance.put("deptId", deptId);
        instance.put("startDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        instance.put("variables", new HashMap<>(vars));
        instances.put(id, instance);
        return id;
    }

    /** the form's id at the eform host (the form the definition is started with), null when it is not found */
    private static String formIdOf(String formCode) {
        Map<String, String> example = Collections.singletonMap("formCode", formCode);
        try {
            ResponseMsg<List<Map<String, Object>>> reply = RestClient.doPost(RestClientConfig.getRestHost("eform")
                    + "/api/platform6/eform/manage/selectEformFormInfoList/v1", example,
                    new GenericType<ResponseMsg<List<Map<String, Object>>>>() {
                    });
            List<Map<String, Object>> forms = reply.getResponseBody();
            return forms == null || forms.isEmpty() ? null : (String) forms.get(0).get("id");
        } catch (RuntimeException e) {
            LOGGER.warn("form {} not found at the eform host: {}", formCode, e.toString());
            return null;
        }
    }

    /** a copy of the instance, null for an unknown id */
    public Map<String, Object> get(String id) {
        synchronized (instances) {
            Map<String, Object> instance = id == null ? null : instances.get(id);
            return instance == null ? null : copy(instance);
        }
    }

    private static Map<String, Object> copy(Map<String, Object> instance) {
        Map<String, Object> copy = new LinkedHashMap<>(instance);
        copy.put("variables", new HashMap<>((Map<?, ?>) instance.get("variables")));
        return copy;
    }

    /** the id of the latest instance of the record, null when there is none */
    public String findByBusinessId(String businessId) {
        String found = null;
        for (Map<String, Object> instance : all()) {
            if (instance.get("businessId") != null && instance.get("businessId").equals(businessId)) {
                found = (String) instance.get("id");
            }
        }
        return found;
    }

    /** sets or overwrites the instance's variables; refuses an unknown instance */
    @SuppressWarnings("unchecked")
    public void setVariables(String id, Map<String, Object> vars) {
        synchronized (instances) {
            Map<String, Object> instance = id == null ? null : instances.get(id);
            if (instance == null) {
                throw new IllegalArgumentException("unknown process instance: " + id);
            }
            ((Map<String, Object>) instance.get("variables")).putAll(vars);
        }
    }

    /** removes the instance with its variables; nothing happens for an unknown id */
    public void delete(String id) {
        if (id != null) {
            instances.remove(id);
        }
    }

    /** copies of every instance, in the order they were started */
    public List<Map<String, Object>> all() {
        List<Map<String, Object>> list = new ArrayList<>();
        synchronized (instances) {
            for (Map<String, Object> instance : instances.values()) {
                list.add(copy(instance));
            }
        }
        return list;
    }
}

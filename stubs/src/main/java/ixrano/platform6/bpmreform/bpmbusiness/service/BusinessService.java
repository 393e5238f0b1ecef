package ixrano.platform6.bpmreform.bpmbusiness.service;

import ixrano.platform6.bpmreform.bpmbusiness.dto.StartResultBean;
import ixrano.platform6.stubs.Workflow;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Stand-in for the workflow engine's business service (a host program, not rebuilt here): the variables and start
 * results of the process instances kept in memory by ixrano.platform6.stubs.Workflow.
 */
@Service
public class BusinessService {

    @Autowired
    private Workflow workflow;

    /** sets or overwrites the instance's variables; refuses an unknown instance */
    public void setVariables(String executionId, Map<String, Object> variables) {
        workflow.setVariables(executionId, variables);
    }

    /** what the start of the instance gives the caller; refuses an unknown instance */
    public StartResultBean getStartResultBean(String processInstanceId, String formId, String userId) {
        Map<String, Object> instance = workflow.get(processInstanceId);
        if (instance == null) {
            throw new IllegalArgumentException("unknown process instance: " + processInstanceId);
        }
        StartResultBean bean = new StartResultBean();
        bean.setProcessInstanceId(processInstanceId);
        bean.setProcessDefId((String) instance.get("processDefId"));
        bean.setProcessName((String) instance.get("processName"));
        bean.setFormId(formId);
        bean.setUserId(userId);
        bean.setStartDate((String) instance.get("startDate"));
        return bean;
    }
}

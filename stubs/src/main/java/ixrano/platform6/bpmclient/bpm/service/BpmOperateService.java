package ixrano.platform6.bpmclient.bpm.service;

import ixrano.platform6.stubs.Workflow;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Stand-in for the workflow engine's operations (a host program, not rebuilt here): starts, finds and deletes the
 * process instances kept in memory by ixrano.platform6.stubs.Workflow.
 */
@Service
public class BpmOperateService {

    @Autowired
    private Workflow workflow;

    /** the id of the latest instance started for the form record, null when there is none */
    public String getInstanceIdByFormid(String formId) {
        return workflow.findByBusinessId(formId);
    }

    /** starts an instance of the definition for the form record variables.id and answers its id; refuses an unknown definition */
    public String startProcessInstanceById(String processDefId, String formCode, String userId, String deptId,
                                           Map<String, Object> variables) {
        return workflow.start(processDefId, formCode, userId, deptId, variables);
    }

    /** deletes the instance with its variables; nothing happens for an unknown id */
    public void deleteProcessInstanceCascade(String instanceId) {
        workflow.delete(instanceId);
    }
}

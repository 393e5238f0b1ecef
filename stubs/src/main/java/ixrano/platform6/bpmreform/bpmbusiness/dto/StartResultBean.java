package ixrano.platform6.bpmreform.bpmbusiness.dto;

import java.io.Serializable;

/**
 * Stand-in for the workflow engine's start result: the started instance, its definition, the form record and the
 * user who started it.
 */
public class StartResultBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String processInstanceId;
    private String processDefId;
    private String processName;
    private String formId;
    private String userId;
    private String startDate;

    public String getProcessInstanceId() {
        return processInstanceId;
    }

    public void setProcessInstanceId(String processInstanceId) {
        this.processInstanceId = processInstanceId;
    }

    public String getProcessDefId() {
        return processDefId;
    }

    public void setProcessDefId(String processDefId) {
        this.processDefId = processDefId;
    }

    public String getProcessName() {
        return processName;
    }

    public void setProcessName(String processName) {
        this.processName = processName;
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }
}

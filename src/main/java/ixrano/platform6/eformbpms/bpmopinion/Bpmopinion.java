package ixrano.platform6.eformbpms.bpmopinion;

/**
 * 工作流审批意见
 */
public abstract class Bpmopinion {
    /**
     * Process实现解析工作流模板，返回表单对象中的值，通过json返回
     *
     * @param json
     * @return Object
     */
    public abstract Object getReturnValue(String json);
}

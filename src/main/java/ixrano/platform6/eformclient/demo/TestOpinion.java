/*
 * getReturnValue ignores its data and always returns one fixed opinion text.
 */
package ixrano.platform6.eformclient.demo;

import ixrano.platform6.eformbpms.bpmopinion.Bpmopinion;

public class TestOpinion extends Bpmopinion {

    @Override
    public Object getReturnValue(String data) {
        return "测试流程意见";
    }

}

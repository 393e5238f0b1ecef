/*
 * Carries an operation's outcome back to an Ajax caller: a success flag, a message and a data
 * string, all set by the constructor and changeable afterwards through setters.
 */
package ixrano.platform6.eformclient.vo;

import java.io.Serializable;

/**
 * Ajax操作结果
 */
public class AjaxVO implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean success;
    private String msg;
    private String data;

    public AjaxVO(boolean success, String msg, String data) {
        this.success = success;
        this.msg = msg;
        this.data = data;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}

/*
 * Generic reply envelope with a return code string, an error text and a typed body, all settable
 * for JSON mapping.
 */
package ixrano.platform6.core.rest.msg;

import java.io.Serializable;

/**
 * REST接口统一返回对象，retCode默认"200"（成功）
 */
public class ResponseMsg<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Stays "200" unless a caller sets another code. errorDesc and responseBody start as null.
     */
    private String retCode = "200";

    private String errorDesc;

    private T responseBody;

    public String getRetCode() {
        return retCode;
    }

    public void setRetCode(String retCode) {
        this.retCode = retCode;
    }

    public String getErrorDesc() {
        return errorDesc;
    }

    public void setErrorDesc(String errorDesc) {
        this.errorDesc = errorDesc;
    }

    public T getResponseBody() {
        return responseBody;
    }

    public void setResponseBody(T responseBody) {
        this.responseBody = responseBody;
    }
}

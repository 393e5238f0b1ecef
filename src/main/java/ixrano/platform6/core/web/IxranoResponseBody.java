/*
 * Holds an immutable, serializable operation result: an OpResult flag plus an optional error text,
 * both exposed only through getters.
 */
package ixrano.platform6.core.web;

import ixrano.platform6.core.properties.PlatformConstant;

import java.io.Serializable;

/**
 * 操作结果的JSON返回：flag和error（失败信息）
 */
public class IxranoResponseBody implements Serializable {

    private static final long serialVersionUID = 1L;

    private final PlatformConstant.OpResult flag;

    private final String error;

    public IxranoResponseBody(PlatformConstant.OpResult flag) {
        // A result built without a message keeps error as null.
        this(flag, null);
    }

    public IxranoResponseBody(PlatformConstant.OpResult flag, String error) {
        this.flag = flag;
        this.error = error;
    }

    public PlatformConstant.OpResult getFlag() {
        return flag;
    }

    public String getError() {
        return error;
    }
}

/*
 * Enums for operation type and result. PojoUtil checks OpType.insert to fill creation fields.
 */
package ixrano.platform6.core.properties;

/**
 * 平台常量
 */
public class PlatformConstant {

    /** 操作类型 */
    public enum OpType {
        insert, update, delete
    }

    /** 操作结果 */
    public enum OpResult {
        success, failure
    }
}

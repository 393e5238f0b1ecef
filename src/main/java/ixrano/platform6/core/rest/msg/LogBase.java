/*
 * Serializable, with no fields of its own beyond serialVersionUID.
 */
package ixrano.platform6.core.rest.msg;

import java.io.Serializable;

/**
 * 日志上下文：随操作传给系统日志
 */
public class LogBase implements Serializable {

    private static final long serialVersionUID = 1L;
}

/*
 * Unchecked data-access exception, so callers need no throws clause. The two-argument form keeps
 * the cause.
 */
package ixrano.platform6.core.exception;

/**
 * 数据访问异常
 */
public class DaoException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public DaoException(String message) {
        super(message);
    }

    public DaoException(String message, Throwable cause) {
        super(message, cause);
    }
}

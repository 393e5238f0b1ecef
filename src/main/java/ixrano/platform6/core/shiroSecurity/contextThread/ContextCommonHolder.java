/*
 * Reads the servlet request bound to the current thread by Spring's RequestContextHolder and
 * returns either a session attribute or the JSESSIONID cookie value. Both public methods get the
 * request through request(), but only getCookeMid first checks that request attributes are bound.
 */
package ixrano.platform6.core.shiroSecurity.contextThread;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.util.WebUtils;

/**
 * 当前线程的请求上下文：会话属性和会话cookie
 */
public class ContextCommonHolder {

    /** 会话cookie名 */
    public static final String SESSION_COOKIE = "JSESSIONID";

    private static HttpServletRequest request() {
        // The cast assumes the bound attributes are ServletRequestAttributes; with nothing bound,
        // the call on the null result throws NullPointerException.
        return ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
    }

    /**
     * 当前会话的属性；没有请求上下文时抛出NullPointerException
     */
    public static Object getAttribute(String key) {
        // getSession() with no argument creates a session when the request has none, so reading an
        // attribute can start a new session.
        return request().getSession().getAttribute(key);
    }

    /**
     * 请求所带的会话id，没有时为null
     */
    public static String getCookeMid() {
        // This guard makes calls from threads outside a request return null instead of failing
        // inside request().
        if (RequestContextHolder.getRequestAttributes() == null) {
            return null;
        }
        Cookie cookie = WebUtils.getCookie(request(), SESSION_COOKIE);
        return cookie == null ? null : cookie.getValue();
    }
}

package ixrano.platform6.api.session;

import ixrano.platform6.api.sysuser.dto.SysUser;
import ixrano.platform6.core.rest.client.RestClientConfig;
import ixrano.platform6.stubs.SignInFilter;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.util.WebUtils;

/**
 * Stand-in for the platform's sign-in session helper. The sign-in stand-in (ixrano.platform6.stubs.SignInFilter)
 * puts the signed-in user's attributes into the HTTP session; this class reads them, falling back to the
 * default user of stubs/platform-data.json. The language comes from the session, then the P_L_CODE cookie, then zh_CN.
 */
public final class SessionHelper {

    public static final String LOGIN_USER = "CURRENT_LOGINUSER";
    public static final String ORG_IDENTITY = "CURRENT_ORG_IDENTITY";
    public static final String DEPT_ID = "deptId";
    public static final String DEPT_NAME = "CURRENT_DEPT_TL";
    public static final String LANGUAGE = "CURRENT_LANGUAGE_CODE";

    private SessionHelper() {
    }

    private static HttpServletRequest currentRequest() {
        ServletRequestAttributes attributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
        return attributes == null ? null : attributes.getRequest();
    }

    private static Object attribute(HttpServletRequest request, String key) {
        HttpSession session = request == null ? null : request.getSession(false);
        return session == null ? null : session.getAttribute(key);
    }

    public static SysUser getLoginSysUser(HttpServletRequest request) {
        Object user = attribute(request, LOGIN_USER);
        return user != null ? (SysUser) user : SignInFilter.defaultUser();
    }

    public static String getLoginSysUserId(HttpServletRequest request) {
        return getLoginSysUser(request).getId();
    }

    public static String getCurrentOrgIdentity(HttpServletRequest request) {
        Object org = attribute(request, ORG_IDENTITY);
        return org != null ? (String) org : SignInFilter.defaultUser().getOrgIdentity();
    }

    public static String getCurrentOrgIdentity() {
        return getCurrentOrgIdentity(currentRequest());
    }

    public static String getCurrentDeptId(HttpServletRequest request) {
        Object dept = attribute(request, DEPT_ID);
        return dept != null ? (String) dept : SignInFilter.defaultUser().getDeptId();
    }

    public static String getCurrentLanguageCode() {
        HttpServletRequest request = currentRequest();
        Object language = attribute(request, LANGUAGE);
        if (language != null) {
            return (String) language;
        }
        Cookie cookie = request == null ? null : WebUtils.getCookie(request, "P_L_CODE");
        return cookie != null ? cookie.getValue() : "zh_CN";
    }

    public static String getApplicationId() {
        return RestClientConfig.systemid;
    }
}

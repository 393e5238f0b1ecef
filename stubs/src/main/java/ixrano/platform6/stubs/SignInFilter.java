package ixrano.platform6.stubs;

import ixrano.platform6.api.session.SessionHelper;
import ixrano.platform6.api.sysuser.dto.SysUser;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Stand-in for the platform's sign-in: every session without a signed-in user gets the default user of
 * stubs/platform-data.json ("defaultUserId"), with the session attributes the platform's sign-in would set.
 */
public class SignInFilter implements Filter {

    public static SysUser defaultUser() {
        String id = StubData.get("defaultUserId").asText();
        for (SysUser user : StubData.list("users", SysUser.class)) {
            if (user.getId().equals(id)) {
                return user;
            }
        }
        throw new IllegalStateException("stubs/platform-data.json: no user " + id);
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException, ServletException {
        HttpSession session = ((HttpServletRequest) request).getSession();
        if (session.getAttribute(SessionHelper.LOGIN_USER) == null) {
            SysUser user = defaultUser();
            session.setAttribute(SessionHelper.LOGIN_USER, user);
            session.setAttribute(SessionHelper.ORG_IDENTITY, user.getOrgIdentity());
            session.setAttribute(SessionHelper.DEPT_ID, user.getDeptId());
            session.setAttribute(SessionHelper.DEPT_NAME, StubData.name(StubData.byId("depts", user.getDeptId()), "zh_CN"));
        }
        chain.doFilter(request, response);
    }

    @Override
    public void init(FilterConfig filterConfig) {
    }

    @Override
    public void destroy() {
    }
}

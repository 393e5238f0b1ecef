/*
 * Returns one page of rows for a table component of a form view, as a map keyed records, page,
 * total and rows, or error on failure. The endpoint fills in the view's current version when none
 * is given. doSelectTableComponentData then builds a query map from the request's JSON filters,
 * keyword, comparison parameters and workflow flag. It hands that map, with paging, ordering and
 * the caller's organisation, to BpmsViewDBExcutorService. View metadata comes from BpmsCacheUtils
 * and decides how the total is reported.
 */
package ixrano.platform6.eformclient.controller;

import ixrano.platform6.api.session.SessionHelper;
import ixrano.platform6.api.syspermissionresource.SysPermissionResourceAPI;
import ixrano.platform6.api.syspermissionresource.permissionanalysis.core.support.LoaderConstant;
import ixrano.platform6.commons.utils.JsonHelper;
import ixrano.platform6.core.component.GrantMethod;
import ixrano.platform6.core.rest.msg.PageParameter;
import ixrano.platform6.core.rest.msg.QueryReqBean;
import ixrano.platform6.core.rest.msg.QueryRespBean;
import ixrano.platform6.eformbpms.dto.EformViewInfo;
import ixrano.platform6.eformbpms.utils.BpmsCacheUtils;
import ixrano.platform6.eformclient.annotation.GrantEformCom;
import ixrano.platform6.eformclient.service.BpmsViewDBExcutorService;

import com.fasterxml.jackson.core.type.TypeReference;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.ServletRequestUtils;
import org.springframework.web.bind.annotation.CookieValue;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@GrantEformCom
@Controller
@Scope("prototype")
@RequestMapping("/eform/bpmsEformDataListController")
public class BpmsEformDataListController implements LoaderConstant {
    private static final Logger logger = LoggerFactory.getLogger(BpmsEformDataListController.class);
    @Autowired
    private BpmsViewDBExcutorService h5ViewEngine;
    @Autowired
    private SysPermissionResourceAPI permissionAPI;
    @Autowired
    private BpmsCacheUtils cacheUtils;

    @GrantMethod
    @RequestMapping("/dataOperating/selectDataListData/{viewid}/{tableComponentid}/{isbpm}/{version}")
    @ResponseBody
    public Map<String, Object> selectTableComponentData(PageParameter pageParameter, HttpServletRequest request, @PathVariable String viewid, @PathVariable String tableComponentid, @PathVariable String isbpm, @PathVariable String version, @CookieValue(value = "P_L_CODE", defaultValue = "zh_CN") String langcode) {
        // An empty version segment falls back to the view's current version from the cache.
        if (version.isEmpty()) {
            EformViewInfo viewInfo = cacheUtils.getViewInfoById(viewid);
            version = viewInfo.getCurrentVersion();
        }

        return doSelectTableComponentData(pageParameter, request, viewid, version, tableComponentid, isbpm, langcode);
    }


    public Map<String, Object> doSelectTableComponentData(PageParameter pageParameter, HttpServletRequest request, String viewid, String version, String tableComponentid, String isbpm, String langcode) {
        String orgIdentity = SessionHelper.getCurrentOrgIdentity(request);
        QueryReqBean<Map<String, Object>> queryReqBean = new QueryReqBean<Map<String, Object>>();
        queryReqBean.setPageParameter(pageParameter);
        Map<String, Object> retmap = new HashMap<String, Object>();
        // The permission condition is the constant 1=1, which adds no restriction; it is passed
        // through to the engine.
        String sqlPermission = "1=1";
        String json = ServletRequestUtils.getStringParameter(request, "param", "");
        String keyWord = ServletRequestUtils.getStringParameter(request, "keyWord", "");
        String orderBy = ServletRequestUtils.getStringParameter(request, "orderBy", "");
        String pid = ServletRequestUtils.getStringParameter(request, "pid", "");
        String comparameter = ServletRequestUtils.getStringParameter(request, "comparameter", "");
        // A non-empty keyWord replaces the param JSON as the filter source. Further down, it also
        // switches the combining word passed to the engine from And to Or.
        if (!"".equals(keyWord)) {
            json = keyWord;
        }
        Map<String, Object> param = new HashMap<>();
        if (json != null && !"".equals(json)) {
            // Filter JSON is parsed with day-precision dates, yyyy-MM-dd. With no filter the map
            // starts empty, so the keys below can still be added.
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            param = JsonHelper.getInstance().readValue(json, dateFormat, new TypeReference<Map<String, Object>>() {
            });
        }
        Map<String, Object> comparaMap = new HashMap<>();
        // Comparison parameters are parsed separately and nested under the comparaMap key rather
        // than merged into the filters.
        if (StringUtils.isNotEmpty(comparameter)) {
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            comparaMap = JsonHelper.getInstance().readValue(comparameter, dateFormat, new TypeReference<Map<String, Object>>() {
            });
            param.put("comparaMap", comparaMap);
        }
        // For workflow lists, marked by isbpm Y, the query is tagged bpmtype my and carries the
        // logged-in user id.
        if (isbpm.equals("Y")) {
            param.put("bpmtype", "my");
            param.put("currUserId", SessionHelper.getLoginSysUserId(request));
        }
        queryReqBean.setSearchParams(param);
        QueryRespBean<Map<String, Object>> result = null;
        // View info is read before the query because its viewStyle decides below how total is
        // reported.
        EformViewInfo viewInfo = cacheUtils.getViewInfoById(viewid);
        try {
            String andOr = "And";
            if (keyWord != null && !"".equals(keyWord)) {
                andOr = "Or";
            }
            // Any engine exception is logged and returned as an error entry rather than thrown.
            result = h5ViewEngine.selectDataListData(queryReqBean, orderBy, viewid, tableComponentid, andOr, pid, langcode, isbpm, orgIdentity, sqlPermission, version);
        } catch (Exception ex) {
            logger.error(ex.getMessage());
            ex.printStackTrace();
            retmap.put("error", ex.getMessage());
            return retmap;
        }
        retmap.put("records", result.getPageParameter().getTotalCount());
        retmap.put("page", result.getPageParameter().getPage());
        // easyui views receive the total row count as total, while other views receive the page
        // count. For example, 45 rows in pages of 10 report 45 instead of the page count.
        if ("easyui".equals(viewInfo.getViewStyle())) {
            retmap.put("total", result.getPageParameter().getTotalCount());
        } else {
            retmap.put("total", result.getPageParameter().getTotalPage());
        }

        retmap.put("rows", result.getResult());
        return retmap;
    }
}

/*
 * Serves one endpoint that returns a page of component export log entries in a map keyed records,
 * page, total and rows. It turns request parameters into a paged query and a checked ORDER BY
 * fragment, and posts both to the eform REST service. It then fills each returned entry's user
 * name through SysUserAPI before building the map. Any failure in the remote call is reported as
 * an error entry in the same map rather than thrown.
 */
package ixrano.platform6.eformclient.controller;

import ixrano.platform6.api.sysuser.SysUserAPI;
import ixrano.platform6.commons.utils.ComUtil;
import ixrano.platform6.commons.utils.JsonHelper;
import ixrano.platform6.core.rest.client.RestClient;
import ixrano.platform6.core.rest.client.RestClientConfig;
import ixrano.platform6.core.rest.msg.Muti2Bean;
import ixrano.platform6.core.rest.msg.PageParameter;
import ixrano.platform6.core.rest.msg.QueryReqBean;
import ixrano.platform6.core.rest.msg.QueryRespBean;
import ixrano.platform6.core.rest.msg.ResponseMsg;
import ixrano.platform6.eformbpms.dto.EformComponentExportLog;
import ixrano.platform6.eformclient.annotation.GrantEformCom;

import com.fasterxml.jackson.core.type.TypeReference;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.GenericType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.ServletRequestUtils;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@GrantEformCom
@Controller
@RequestMapping("/eform/bpmsComponentExportLogController")
public class BpmsComponentExportLogController {

    private static Logger logger = LoggerFactory.getLogger(BpmsComponentExportLogController.class);

    @Autowired
    private SysUserAPI sysUserAPI;

    @RequestMapping("/getLogPage")
    @ResponseBody
    public Map<String, Object> getLogPage(PageParameter pageParameter, HttpServletRequest request) {
        QueryReqBean<EformComponentExportLog> queryReqBean = new QueryReqBean<EformComponentExportLog>();
        queryReqBean.setPageParameter(pageParameter);
        Map<String, Object> map = new HashMap<>();
        // Absent parameters default to empty strings.
        String json = ServletRequestUtils.getStringParameter(request, "param", "");
        String sord = ServletRequestUtils.getStringParameter(request, "sord", "");
        String sidx = ServletRequestUtils.getStringParameter(request, "sidx", "");
        String oderby = "";
        // 排序方向只接受asc/desc，避免拼接到SQL中
        if (sidx != null && sord != null && !sord.equals("") && !sidx.equals("")
                && ("asc".equalsIgnoreCase(sord) || "desc".equalsIgnoreCase(sord))) {
            // sidx is translated to a column of EformComponentExportLog and dropped when
            // ComUtil.getColumn returns null. For column C with sord desc, the fragment is " C
            // desc"; in every other case it stays empty.
            String cloumnName = ComUtil.getColumn(EformComponentExportLog.class, sidx);
            if (cloumnName != null) {
                oderby = " " + cloumnName + " " + sord;
            }
        }
        EformComponentExportLog param = null;
        QueryRespBean<EformComponentExportLog> result = null;
        if (json != null && !"".equals(json)) {
            // The search JSON is parsed with minute-precision dates using the pattern yyyy-MM-dd
            // HH:mm. With no param, the query carries no search DTO.
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            param = JsonHelper.getInstance().readValue(json, dateFormat, new TypeReference<EformComponentExportLog>() {
            });
            queryReqBean.setSearchParams(param);
        }
        try {
            String url = RestClientConfig.getRestHost("eform") + "/api/platform6/eform/BpmsExportLogRest/searchByPage/v1";
            // The paged query and the order fragment travel together as dto1 and dto2 of one
            // Muti2Bean to the searchByPage endpoint.
            Muti2Bean<QueryReqBean<EformComponentExportLog>, String> parameterbean = new Muti2Bean<QueryReqBean<EformComponentExportLog>, String>();
            parameterbean.setDto1(queryReqBean);
            parameterbean.setDto2(oderby);
            ResponseMsg<QueryRespBean<EformComponentExportLog>> responseMsg = RestClient.doPost(url, parameterbean,
                    new GenericType<ResponseMsg<QueryRespBean<EformComponentExportLog>>>() {
                    });
            // Any retCode other than "200" is logged and turned into an exception, so the catch
            // below returns the error description under the error key.
            if (!responseMsg.getRetCode().equals("200")) {
                logger.error("url:" + url + ",error:" + responseMsg.getErrorDesc());
                throw new Exception(responseMsg.getErrorDesc());
            }
            result = responseMsg.getResponseBody();
        } catch (Exception ex) {
            logger.error(ex.getMessage());
            map.put("error", ex.getMessage());
            return map;
        }
        // Runs only on success. Each row's userName is looked up by its userId, with one API call
        // per row.
        for (EformComponentExportLog dto : result.getResult()) {
            dto.setUserName(sysUserAPI.getSysUserNameById(dto.getUserId()));
        }
        // records is the total row count, page the current page and total the page count, all
        // taken from the response's page parameter.
        map.put("records", result.getPageParameter().getTotalCount());
        map.put("page", result.getPageParameter().getPage());
        map.put("total", result.getPageParameter().getTotalPage());
        map.put("rows", result.getResult());
        logger.info("成功获取SysLookupTypeDTO分页数据");
        return map;
    }

}

/*
 * Serves the management pages for common column definitions and forwards their list, get, save and
 * delete requests to the remote "db" REST service whose host comes from RestClientConfig. The
 * paging endpoint builds a QueryReqBean from request parameters and resolves the sort property to
 * a column through ComUtil.getColumn. It posts both in a Muti3Bean, then swaps column type and
 * class codes for lookup names before returning grid data. Save and delete report their outcome
 * through a "flag" model entry instead of throwing. Two lookup endpoints expose the
 * PLATFORM_DB_COL_CLASS lookup type, one as tree nodes and one as a plain list.
 */
package ixrano.platform6.dbclient.controller;

import ixrano.platform6.api.application.SysApplicationAPI;
import ixrano.platform6.api.session.SessionHelper;
import ixrano.platform6.api.syslookup.SysLookupAPI;
import ixrano.platform6.api.syslookup.dto.SysLookupSimpleVo;
import ixrano.platform6.api.syspermissionresource.permissionanalysis.core.support.LoaderConstant;
import ixrano.platform6.commons.utils.ComUtil;
import ixrano.platform6.commons.utils.JsonHelper;
import ixrano.platform6.core.properties.PlatformConstant;
import ixrano.platform6.core.rest.client.RestClient;
import ixrano.platform6.core.rest.client.RestClientConfig;
import ixrano.platform6.core.rest.msg.Muti3Bean;
import ixrano.platform6.core.rest.msg.PageParameter;
import ixrano.platform6.core.rest.msg.QueryReqBean;
import ixrano.platform6.core.rest.msg.QueryRespBean;
import ixrano.platform6.core.rest.msg.ResponseMsg;
import ixrano.platform6.db.dbcommoncol.dto.DbCommonColDTO;

import com.fasterxml.jackson.core.type.TypeReference;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.core.GenericType;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.ServletRequestUtils;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

@Controller
@Scope("prototype")
@RequestMapping(value = "db/dbCommonColController")
public class DbCommonColController implements LoaderConstant {

    private static final Logger LOGGER = LoggerFactory.getLogger(DbCommonColController.class);

    /**
     * sysLookupAPI turns lookup codes into display names for the grid and supplies the column
     * class lists for the tree and select endpoints.
     */
    @Autowired
    private SysApplicationAPI sysApplicationAPI;
    @Autowired
    private SysLookupAPI sysLookupAPI;

    @RequestMapping(value = "toDbCommonColManage")
    public ModelAndView toDbCommonColManage(HttpServletRequest request, HttpServletResponse response) {

        ModelAndView mav = new ModelAndView();

        mav.setViewName("avicit/platform6/db/dbcommoncol/DbCommonColManage");
        // Passes the view the base path of this controller's operation endpoints under the model
        // key "url".
        mav.addObject("url", "platform/db/dbCommonColController/operation/");
        return mav;
    }

    /**
     * 表格数据
     *
     * @param pageParameter
     * @param request
     * @return
     */
    @RequestMapping(value = "/operation/getDbCommonColsByPage")
    @ResponseBody
    public Map<String, Object> togetDbCommonColByPage(PageParameter pageParameter, HttpServletRequest request) {

        // Collects paging, filter and sort input from the request, posts one search to
        // searchByPage/v1, and returns a map with records, page, total and rows.
        QueryReqBean<DbCommonColDTO> queryReqBean = new QueryReqBean<DbCommonColDTO>();
        queryReqBean.setPageParameter(pageParameter);
        // "param" holds a JSON object of DbCommonColDTO fields; the "" default skips parsing, and
        // keyWord is then ignored because it is applied only inside that branch.
        String json = ServletRequestUtils.getStringParameter(request, "param", "");
        String keyWord = ServletRequestUtils.getStringParameter(request, "keyWord", "");
        String sord = ServletRequestUtils.getStringParameter(request, "sord", "");
        String sidx = ServletRequestUtils.getStringParameter(request, "sidx", "");
        // 排序方向只允许asc/desc，防止拼接到SQL中
        if (!"asc".equalsIgnoreCase(sord) && !"desc".equalsIgnoreCase(sord)) {
            sord = "";
        }
        // With no sidx the sort falls back to the "orderBy" property, but an order clause is still
        // built only when sord is asc or desc.
        if (StringUtils.isEmpty(sidx)) {
            sidx = "orderBy";
        }
        String orderBy = "";
        // If sidx has no direct column, the last "Alias" or "Name" suffix is stripped and the
        // lookup is tried once more. For example, "colNameAlias" with "desc" is retried as
        // "colName", giving a space, the mapped column, a space and "desc". If nothing maps,
        // orderBy stays "" and no sort is sent.
        if (sidx != null && sord != null && !"".equals(sord) && !"".equals(sidx)) {
            String columnName = ComUtil.getColumn(DbCommonColDTO.class, sidx);
            if (columnName != null) {
                orderBy = " " + columnName + " " + sord;
            } else {
                if (sidx.indexOf("Alias") != -1) {
                    columnName = ComUtil.getColumn(DbCommonColDTO.class, sidx.substring(0,
                            sidx.lastIndexOf("Alias")));
                } else if (sidx.indexOf("Name") != -1) {
                    columnName = ComUtil.getColumn(DbCommonColDTO.class, sidx.substring(0,
                            sidx.lastIndexOf("Name")));
                }
                if (columnName != null) {
                    orderBy = " " + columnName + " " + sord;
                }
            }
        }
        Map<String, Object> map = new HashMap<>();
        DbCommonColDTO param = new DbCommonColDTO();
        // A new SimpleDateFormat is built on each call, so no formatter instance is shared between
        // requests; JSON dates must follow yyyy-MM-dd.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        QueryRespBean<DbCommonColDTO> result = null;

        if (json != null && !"".equals(json)) {

            param = JsonHelper.getInstance().readValue(json, dateFormat, new TypeReference<DbCommonColDTO>() {
            });
            if (StringUtils.isNotEmpty(keyWord)) {
                param.setColName(keyWord);
            }
        }
        // The session's org identity always replaces any orgIdentity sent in the JSON, which
        // limits the search to the current organization.
        param.setOrgIdentity(SessionHelper.getCurrentOrgIdentity(request));
        queryReqBean.setSearchParams(param);
        try {
            // The slots are read by position: dto1 is the query, dto2 the order clause and dto3
            // unused. DbTableIndexController fills the same bean as query, org identity and order
            // clause, so the layout depends on the endpoint.
            Muti3Bean<QueryReqBean<DbCommonColDTO>, String, String> mutibean = new Muti3Bean<>();
            mutibean.setDto1(queryReqBean);
            mutibean.setDto2(orderBy);
            mutibean.setDto3(null);
            ResponseMsg<QueryRespBean<DbCommonColDTO>> responseMsg = RestClient.doPost(
                    RestClientConfig.getRestHost("db") + "/api/avicit/platform6/db/dbCommonCol/dbCommonColRest/searchByPage/v1",
                    mutibean,
                    new GenericType<ResponseMsg<QueryRespBean<DbCommonColDTO>>>() {
                    });
            // Any retCode other than "200" is turned into an exception. The catch below logs it
            // and rethrows it wrapped, so the request fails instead of returning an empty grid.
            if (!responseMsg.getRetCode().equals("200")) {
                throw new RuntimeException(responseMsg.getErrorDesc());
            }
            result = responseMsg.getResponseBody();
        } catch (Exception ex) {
            LOGGER.error(ex.getMessage());
            ex.printStackTrace();
            throw new RuntimeException(ex.getMessage(), ex);
        }

        //colType和colClass转换
        for (DbCommonColDTO dto : result.getResult()) {
            String colType = sysLookupAPI.getNameByLooupTypeCodeAndLooupCode("PLATFORM_DB_COL_TYPE", dto.getColType());
            dto.setColType(colType);
            String colClass = sysLookupAPI.getNameByLooupTypeCodeAndLooupCode("PLATFORM_DB_COL_CLASS", dto.getColClass());
            dto.setColClass(colClass);
        }

        // The paging totals come from the service's PageParameter, not the one received in the
        // request.
        map.put("records", result.getPageParameter().getTotalCount());
        map.put("page", result.getPageParameter().getPage());
        map.put("total", result.getPageParameter().getTotalPage());
        map.put("rows", result.getResult());
        LOGGER.info("成功获取DbCommonColDTO分页数据");
        return map;
    }

    /**
     * 页面跳转
     *
     * @param type
     * @param id
     * @return
     */
    @RequestMapping(value = "/operation/{type}/{id}")
    public ModelAndView toOpertionPage(@PathVariable String type, @PathVariable String id, HttpServletRequest request) throws Exception {
        ModelAndView mav = new ModelAndView();
        // Every type other than "Add" loads the record by id to prefill the form; for "Add" the id
        // path segment is ignored.
        if (!"Add".equals(type)) {
            String url = RestClientConfig.getRestHost("db") + "/api/avicit/platform6/db/dbCommonCol/dbCommonColRest/get/v1/" + id;
            ResponseMsg<DbCommonColDTO> responseMsg = RestClient.doGet(url, new GenericType<ResponseMsg<DbCommonColDTO>>() {
            });
            DbCommonColDTO dto = responseMsg.getResponseBody();
            mav.addObject("dbCommonColDTO", dto);
        }
        // The type segment picks the view by suffix, e.g. "Add" gives DbCommonColAdd.
        mav.setViewName("avicit/platform6/db/dbcommoncol/DbCommonCol" + type);
        return mav;
    }

    /**
     * 保存信息
     *
     * @return
     */
    @RequestMapping(value = "/operation/save", method = RequestMethod.POST)
    public ModelAndView toSaveDbCommonColDTO(HttpServletRequest request) {
        ModelAndView mav = new ModelAndView();
        // "data" is a JSON DbCommonColDTO. An empty id means insert through save/v1, which returns
        // the new id. Otherwise the record is updated through updateSensitive/v1 and keeps its own
        // id.
        String jsonData = ServletRequestUtils.getStringParameter(request, "data", "");
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            DbCommonColDTO dbCommonColDTO = JsonHelper.getInstance().readValue(jsonData, dateFormat,
                    new TypeReference<DbCommonColDTO>() {
                    });
            if (StringUtils.isEmpty(dbCommonColDTO.getId())) {
                // Org identity is stamped from the session only on insert; an update sends
                // whatever orgIdentity the JSON holds.
                dbCommonColDTO.setOrgIdentity(SessionHelper.getCurrentOrgIdentity(request));
                ResponseMsg<String> responseMsg = RestClient.doPost(
                        RestClientConfig.getRestHost("db") + "/api/avicit/platform6/db/dbCommonCol/dbCommonColRest/save/v1",
                        dbCommonColDTO, new GenericType<ResponseMsg<String>>() {
                        });
                if (!responseMsg.getRetCode().equals("200")) {
                    throw new RuntimeException(responseMsg.getErrorDesc());
                }
                String id = responseMsg.getResponseBody();
                mav.addObject("id", id);
            } else {
                ResponseMsg<Integer> responseMsg = RestClient.doPost(
                        RestClientConfig.getRestHost("db") + "/api/avicit/platform6/db/dbCommonCol/dbCommonColRest/updateSensitive/v1",
                        dbCommonColDTO,
                        new GenericType<ResponseMsg<Integer>>() {
                        });
                if (!responseMsg.getRetCode().equals("200")) {
                    throw new RuntimeException(responseMsg.getErrorDesc());
                }
                mav.addObject("id", dbCommonColDTO.getId());
            }
            mav.addObject("flag", PlatformConstant.OpResult.success);
            return mav;
        } catch (Exception ex) {

            mav.addObject("flag", PlatformConstant.OpResult.failure);
            return mav;
        }
    }

    /**
     * 删除信息
     *
     * @param ids
     * @param request
     * @return
     */
    @RequestMapping(value = "/operation/delete", method = RequestMethod.POST)
    public ModelAndView toDeleteDbCommonColDTO(@RequestBody String[] ids, HttpServletRequest request) {
        ModelAndView mav = new ModelAndView();
        try {
            // The ids come from a JSON array request body and are posted unchanged. Only retCode
            // decides the flag; the returned count is not inspected.
            ResponseMsg<Integer> responseMsg = RestClient.doPost(
                    RestClientConfig.getRestHost("db") + "/api/avicit/platform6/db/dbCommonCol/dbCommonColRest/deleteByIds/v1",
                    ids, new GenericType<ResponseMsg<Integer>>() {
                    });
            if (!responseMsg.getRetCode().equals("200")) {
                throw new RuntimeException(responseMsg.getErrorDesc());
            }
            mav.addObject("flag", PlatformConstant.OpResult.success);
            return mav;
        } catch (Exception ex) {

            mav.addObject("flag", PlatformConstant.OpResult.failure);
            return mav;
        }
    }

    @RequestMapping(value = "/getDbColClassTree")
    @ResponseBody
    public String getDbColClassTree(HttpServletRequest request) {
        // Column class names are fetched for the current application and language, so the tree
        // labels follow the session language.
        Collection<SysLookupSimpleVo> lookupSimpleVoList = sysLookupAPI.getLookUpListByType("PLATFORM_DB_COL_CLASS", SessionHelper.getApplicationId(),
                SessionHelper.getCurrentLanguageCode());

        List<Map<String, String>> backList = new ArrayList<Map<String, String>>();
        // Returns a flat node list in which parentage is expressed by pId. A fixed root node with
        // id "1" and pId "-1" is added first, and each lookup entry becomes a child with pId "1"
        // and its lookup code as id.
        Map<String, String> item = new HashMap<String, String>();
        item.put("id", "1");
        item.put("pId", "-1");
        item.put("name", "类型分类");
        item.put("iconSkin", "trv-icon-processbogroup");
        item.put("isParent", "true");
        item.put("open", "true");
        backList.add(item);
        for (SysLookupSimpleVo lookupVo : lookupSimpleVoList) {
            item = new HashMap<String, String>();
            item.put("id", lookupVo.getLookupCode());
            item.put("pId", "1");
            item.put("name", lookupVo.getLookupName());
            item.put("iconSkin", "trv-icon-moxingku");
            backList.add(item);
        }

        // The list is serialized here and returned as a JSON string, not left to response-body
        // conversion.
        return JsonHelper.getInstance().writeValueAsString(backList);
    }

    /**
     * 转入转出功能
     *
     * @param request
     * @return
     */
    @RequestMapping(value = "/toCopyJsp")
    public ModelAndView toImportJsp(HttpServletRequest request) {
        ModelAndView mv = new ModelAndView();
        mv.setViewName("avicit/platform6/db/dbcommoncol/copyTable");
        return mv;

    }

    @RequestMapping(value = "/selectCommonColClass")
    @ResponseBody
    public Collection<SysLookupSimpleVo> selectCommonColClass(HttpServletRequest request) {
        // Uses the same lookup type filtered by application id only, with no language code, and
        // lets @ResponseBody serialize the collection.
        return sysLookupAPI.getLookUpListByTypeByAppId("PLATFORM_DB_COL_CLASS", SessionHelper.getApplicationId());
    }

}

/*
 * Manages index definitions for a database table. It serves the manage and add pages, pages index
 * records through the remote "db" REST service, and saves or deletes records while keeping the
 * physical indexes in step. When the table's tableIsCreated flag is "Y", saving first creates
 * indexes through DbExcutorUtil and deleting first drops them. DbControlUtil supplies the table
 * and existing index records. Newly created indexes are tracked so they can be dropped again if a
 * later step fails. Save answers with an IxranoResponseBody carrying a message, and delete with a
 * "flag" model entry.
 */
package ixrano.platform6.dbclient.controller;

import ixrano.platform6.api.session.SessionHelper;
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
import ixrano.platform6.core.web.IxranoResponseBody;
import ixrano.platform6.db.dbtableindex.dto.DbTableIndexDTO;
import ixrano.platform6.db.dbtabletype.dto.DbTable;
import ixrano.platform6.db.utils.DbControlUtil;
import ixrano.platform6.db.utils.DbExcutorUtil;

import com.fasterxml.jackson.core.type.TypeReference;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.core.GenericType;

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
@RequestMapping(value = "platform6/db/dbtableindex/dbTableIndexController")
public class DbTableIndexController implements LoaderConstant {

    private static final Logger LOGGER = LoggerFactory.getLogger(DbTableIndexController.class);

    /**
     * Reads table and index records: selectDbTable, getIndexByName and getIndexById.
     */
    @Autowired
    private DbControlUtil dbControl;

    /**
     * Performs the physical createIndex and dropIndex operations on the database.
     */
    @Autowired
    DbExcutorUtil dbExcuUtil;

    @RequestMapping(value = "toDbTableIndexManage")
    public ModelAndView toDbTableIndexManage(HttpServletRequest request, HttpServletResponse response) {

        ModelAndView mav = new ModelAndView();

        mav.setViewName("avicit/platform6/db/dbtableindex/DbTableIndexManage");
        // Unlike the column controller, the base path is set as a request attribute rather than a
        // model entry.
        request.setAttribute("url", "platform/platform6/db/dbtableindex/dbTableIndexController/operation/");
        return mav;
    }


    @RequestMapping(value = "toAddIndex")
    public ModelAndView toAddIndex(HttpServletRequest request, HttpServletResponse response) {
        // Both values pass to the add view unchecked and are null when the parameter is absent.
        String tableId = request.getParameter("tableId");
        String tableName = request.getParameter("tableName");

        ModelAndView mav = new ModelAndView();

        mav.setViewName("avicit/platform6/db/dbtableindex/addTableIndex");
        request.setAttribute("tableId", tableId);
        request.setAttribute("tableName", tableName);
        return mav;

    }

    // 表格数据
    @RequestMapping(value = "/operation/getDbTableIndexsByPage")
    @ResponseBody
    public Map<String, Object> togetDbTableIndexByPage(PageParameter pageParameter, HttpServletRequest request) {

        QueryReqBean<DbTableIndexDTO> queryReqBean = new QueryReqBean<DbTableIndexDTO>();
        queryReqBean.setPageParameter(pageParameter);
        Map<String, Object> map = new HashMap<String, Object>();

        // The filter is always built around the tableId, so a missing tableId yields
        // {"tableId":""} rather than no filter.
        String json = ServletRequestUtils.getStringParameter(request, "tableId", "");
        json = "{\"tableId\":\"" + json + "\"}";
        String keyWord = ServletRequestUtils.getStringParameter(request, "keyWord", "");
        String sord = ServletRequestUtils.getStringParameter(request, "sord", "");
        String sidx = ServletRequestUtils.getStringParameter(request, "sidx", "");
        // 排序方向只允许asc/desc，防止拼接到SQL中
        if (!"asc".equalsIgnoreCase(sord) && !"desc".equalsIgnoreCase(sord)) {
            sord = "";
        }

        // keyWord is expected to be a JSON object. Its last character is cut off and the tableId
        // object is appended after a comma. For example, {"indexName":"IDX"} with tableId T1
        // becomes {"indexName":"IDX","tableId":"T1"}.
        if (!"".equals(keyWord)) {
            json = keyWord.substring(0, keyWord.length() - 1) + "," + json.substring(1);
        }

        String orderBy = "";
        // Only a property that ComUtil.getColumn maps directly is sorted; there is no Alias or
        // Name fallback here.
        if (sidx != null && sord != null && !sord.equals("") && !sidx.equals("")) {
            String columnName = ComUtil.getColumn(DbTableIndexDTO.class, sidx);
            if (columnName != null) {
                orderBy = " " + columnName + " " + sord;
            }
        }

        QueryRespBean<DbTableIndexDTO> result = null;
        // json was built from the tableId above and is never empty here, so search params are
        // always set.
        if (json != null && !"".equals(json)) {
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

            DbTableIndexDTO param = JsonHelper.getInstance().readValue(json, dateFormat, new TypeReference<DbTableIndexDTO>() {
            });
            queryReqBean.setSearchParams(param);
        }

        try {
            Muti3Bean<QueryReqBean<DbTableIndexDTO>, String, String> mutibean = new Muti3Bean<>();
            mutibean.setDto1(queryReqBean);
            mutibean.setDto2(SessionHelper.getCurrentOrgIdentity(request));
            mutibean.setDto3(orderBy);
            ResponseMsg<QueryRespBean<DbTableIndexDTO>> responseMsg = RestClient.doPost(
                    RestClientConfig.getRestHost("db") + "/api/platform6/db/dbtableindex/DbTableIndexRest/searchByPage/v1",
                    mutibean, new GenericType<ResponseMsg<QueryRespBean<DbTableIndexDTO>>>() {
                    });
            if (!responseMsg.getRetCode().equals("200")) {
                throw new RuntimeException(responseMsg.getErrorDesc());
            }
            result = responseMsg.getResponseBody();
        } catch (Exception ex) {
            LOGGER.error(ex.getMessage());
            ex.printStackTrace();
            throw new RuntimeException(ex.getMessage(), ex);
        }
        // indexTypeName is set to "Normal", "Unique" or "Bitmap" when indexType matches one of
        // them, and to "" for any other value or null.
        for (DbTableIndexDTO dto : result.getResult()) {
            String name = "";
            if (dto.getIndexType() != null) {
                if (dto.getIndexType().equals("Normal")) {
                    name = "Normal";
                } else if (dto.getIndexType().equals("Unique")) {
                    name = "Unique";
                } else if (dto.getIndexType().equals("Bitmap")) {
                    name = "Bitmap";
                }
            }
            dto.setIndexTypeName(name);
        }
        map.put("records", result.getPageParameter().getTotalCount());
        map.put("page", result.getPageParameter().getPage());
        map.put("total", result.getPageParameter().getTotalPage());
        map.put("rows", result.getResult());
        LOGGER.info("成功获取DbTableIndexDTO分页数据");
        return map;
    }

    // 保存或更新信息

    @RequestMapping(value = "/operation/save/{tableId}", method = RequestMethod.POST)
    @ResponseBody
    public IxranoResponseBody saveOrUpdateDbTableIndex(@PathVariable String tableId, HttpServletRequest request) {
        // An empty "data" parameter is answered with success and nothing is created or saved.
        String datas = ServletRequestUtils.getStringParameter(request, "data", "");
        if ("".equals(datas)) {
            return new IxranoResponseBody(PlatformConstant.OpResult.success);
        }
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        List<DbTableIndexDTO> created = new ArrayList<DbTableIndexDTO>();
        try {
            // "data" is a JSON array of index definitions. The path tableId is used only to load
            // the table for physical index creation.
            List<DbTableIndexDTO> list = JsonHelper.getInstance().readValue(datas, dateFormat,
                    new TypeReference<List<DbTableIndexDTO>>() {
                    });
            List<String> checkList = new ArrayList<String>();
            for (DbTableIndexDTO dto : list) {
                // Names are compared in upper case within the batch, and a repeat is rejected only
                // when the repeating entry has no id. For example, "idx_a" followed by a new
                // "IDX_A" fails on the second entry.
                if (checkList.contains((dto.getIndexName().toUpperCase()))) {
                    if (dto.getId() == null || "".equals(dto.getId())) {
                        String resultMsg = "索引名:“" + dto.getIndexName() + "”重复！";
                        return new IxranoResponseBody(PlatformConstant.OpResult.failure, resultMsg);
                    }
                }
                // Rejects a name already stored under a different id. A new entry has no id, so
                // any stored index with that name rejects it.
                if (dbControl.getIndexByName(dto.getIndexName()).stream().anyMatch(used -> !used.getId().equals(dto.getId()))) {
                    String resultMsg = "索引名:“" + dto.getIndexName() + "”已经被使用！";
                    return new IxranoResponseBody(PlatformConstant.OpResult.failure, resultMsg);
                }
                checkList.add(dto.getIndexName().toUpperCase());
            }
            // 如果表已经创建，则创建索引
            DbTable selectDbTable = dbControl.selectDbTable(tableId);
            // Physical indexes are made only when the table exists. Every entry, new or existing,
            // goes to createIndex, with "Normal" sent as an empty type. Only entries without an id
            // are recorded, so a rollback never drops an index that existed before this call.
            if (selectDbTable.getTableIsCreated().equals("Y")) {
                for (DbTableIndexDTO index : list) {
                    String indexType = index.getIndexType();
                    if (indexType.equals("Normal")) {
                        indexType = "";
                    }
                    dbExcuUtil.createIndex(
                            index.getIndexName(), selectDbTable.getTableName(), index.getIndexCol(), indexType);
                    if (index.getId() == null || "".equals(index.getId())) {
                        created.add(index);
                    }
                }
            }
            // 保存索引信息
            try {
                // The whole list is stored only after the physical indexes exist. If storing
                // fails, the indexes created in this call are dropped and the service's message is
                // returned.
                ResponseMsg<Void> responseMsg = RestClient.doPost(RestClientConfig
                        .getRestHost("db") + "/api/platform6/db/dbtableindex/DbTableIndexRest/insertOrUpdateDbTableIndex/v1", list,
                        new GenericType<ResponseMsg<Void>>() {
                        });
                if (!responseMsg.getRetCode().equals("200")) {
                    throw new RuntimeException(responseMsg.getErrorDesc());
                }
            } catch (Exception e) {
                LOGGER.error(e.getMessage());
                // 保存失败，删除已创建的索引
                for (DbTableIndexDTO index : created) {
                    dbExcuUtil.dropIndex(index.getIndexName());
                }
                return new IxranoResponseBody(PlatformConstant.OpResult.failure, e.getMessage());
            }

            return new IxranoResponseBody(PlatformConstant.OpResult.success);
        } catch (Exception ex) {
            LOGGER.error(ex.getMessage());
            // This catch also covers a createIndex failing partway, dropping the indexes created
            // before it.
            for (DbTableIndexDTO index : created) {
                dbExcuUtil.dropIndex(index.getIndexName());
            }
            // Pulls a shorter database message when it can. The text after the first "###" is
            // split on Oracle-style "ORA-nnnnn:" codes, and the part after the first code is kept.
            // For example, "x###ORA-00955: name used###y" yields " name used". Otherwise the
            // original message, or null, is returned.
            String errorMsg = ex.getMessage();
            // 尽量提取数据库错误信息，格式不符时使用原始信息
            String[] sections = errorMsg == null ? new String[0] : errorMsg.split("###");
            if (sections.length > 1) {
                String[] oraParts = sections[1].split("ORA-[0-9]+:");
                if (oraParts.length > 1) {
                    errorMsg = oraParts[1];
                }
            }
            return new IxranoResponseBody(PlatformConstant.OpResult.failure, errorMsg);

        }
    }

    // 删除
    @RequestMapping(value = "/operation/delete/{tableId}", method = RequestMethod.POST)
    public ModelAndView deleteDbTableIndex(@RequestBody String[] ids, @PathVariable String tableId,
                                           HttpServletRequest request) {
        ModelAndView mav = new ModelAndView();

        try {

            DbTable selectDbTable = dbControl.selectDbTable(tableId);
            // For a created table, each record is fetched by id and its physical index dropped
            // before the records are deleted remotely. A failed drop stops the loop and skips the
            // remote delete, and indexes already dropped stay dropped.
            if (selectDbTable.getTableIsCreated().equals("Y")) {
                for (String id : ids) {
                    DbTableIndexDTO indexById = dbControl.getIndexById(id);
                    dbExcuUtil.dropIndex(indexById.getIndexName());
                }
            }

            ResponseMsg<Integer> responseMsg = RestClient.doPost(
                    RestClientConfig.getRestHost("db") + "/api/platform6/db/dbtableindex/DbTableIndexRest/deleteByIds/v1",
                    ids, new GenericType<ResponseMsg<Integer>>() {
                    });
            if (!responseMsg.getRetCode().equals("200")) {
                throw new RuntimeException(responseMsg.getErrorDesc());
            }
            mav.addObject("flag", PlatformConstant.OpResult.success);
            return mav;
        } catch (Exception ex) {
            LOGGER.error(ex.getMessage());
            // The exception message is exposed to the view under "error" next to the failure flag.
            mav.addObject("error", ex.getMessage());
            mav.addObject("flag", PlatformConstant.OpResult.failure);
            return mav;
        }
    }

}

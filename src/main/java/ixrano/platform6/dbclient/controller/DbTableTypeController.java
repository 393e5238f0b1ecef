/*
 * Serves the pages and JSON endpoints for managing database table categories, which form a tree,
 * and the table definitions filed under them. Most handlers read request parameters and post them
 * to a REST service at the host configured under "db". When the service's retCode is not "200"
 * they throw a RuntimeException; otherwise they return the response body as a JSON string. Tree
 * listings and table lookups instead go straight to DbControlUtil, and DbExcutorUtil runs the DDL
 * that builds physical tables. A table that is not yet created stores its name with a "DYN_"
 * prefix, which is added on save and stripped for editing.
 */
package ixrano.platform6.dbclient.controller;

import ixrano.platform6.api.session.SessionHelper;
import ixrano.platform6.commons.utils.ComUtil;
import ixrano.platform6.commons.utils.JsonHelper;
import ixrano.platform6.core.rest.client.RestClient;
import ixrano.platform6.core.rest.client.RestClientConfig;
import ixrano.platform6.core.rest.msg.Muti2Bean;
import ixrano.platform6.core.rest.msg.Muti3Bean;
import ixrano.platform6.core.rest.msg.Muti4Bean;
import ixrano.platform6.core.rest.msg.PageParameter;
import ixrano.platform6.core.rest.msg.QueryReqBean;
import ixrano.platform6.core.rest.msg.QueryRespBean;
import ixrano.platform6.core.rest.msg.ResponseMsg;
import ixrano.platform6.db.dbtablecol.dto.DbTableColDTO;
import ixrano.platform6.db.dbtableindex.dto.DbTableIndexDTO;
import ixrano.platform6.db.dbtabletype.dto.DbTable;
import ixrano.platform6.db.dbtabletype.dto.DbTableType;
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
import javax.ws.rs.core.GenericType;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.ServletRequestUtils;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping(value = "/db/dbTableManageController")
public class DbTableTypeController {

    /**
     * Runs DDL against the database: createDbTable, createIndex and dropTable, all of them called
     * only from createDbTable in this class.
     */
    @Autowired
    private DbExcutorUtil dbutil;
    /**
     * Local data access for categories, table definitions, columns and indexes; it also evicts
     * cached table data after a table is updated or deleted.
     */
    @Autowired
    private DbControlUtil dbControl;

    /**
     * Shared by the paging and table-creation handlers to record failures and successful page
     * loads.
     */
    private static Logger logger = LoggerFactory.getLogger(DbTableTypeController.class);

    /**
     * Opens the main management page and puts nothing into the model; the page then loads its data
     * through the JSON endpoints below.
     */
    @RequestMapping(value = "/toDbManager")
    public ModelAndView toDbManager(HttpServletRequest request) {
        ModelAndView mv = new ModelAndView();
        mv.setViewName("ixrano/platform6/db/dbtabletype/dbmanager");
        return mv;
    }

    /**
     * 获取表单分类树
     *
     * @return
     */
    @RequestMapping(value = "/getDbTableTypeTree")
    @ResponseBody
    public String getDbTableTypeTree(HttpServletRequest request) {
        // Loads the tree lazily: the id parameter is the parent whose children are wanted, and
        // "-1" is the root level. The id parameter is required, because pId.equals is called on it
        // directly. For example, a root with 2 categories that have 3 children each costs 1 + 2
        // local queries and yields 8 nodes, each followed by one REST call.
        String pId = request.getParameter("id");
        DbTableType parm = new DbTableType();
        parm.setParentId(pId);
        List<DbTableType> eformTypeList = dbControl.selectDbTableTypeList(parm);

        List<DbTableType> allEformTypeList = new ArrayList<DbTableType>();//取出所有节点 用以取出下一层级
        allEformTypeList.addAll(eformTypeList);

        // At the root level, the children of each top-level category are prefetched so that the
        // first response already holds two levels.
        if (pId.equals("-1")) {
            for (DbTableType eformType : eformTypeList) {
                DbTableType subParm = new DbTableType();
                subParm.setParentId(eformType.getId());
                List<DbTableType> subEformTypeList = dbControl.selectDbTableTypeList(subParm);
                allEformTypeList.addAll(subEformTypeList);
            }
        }

        // Nodes are returned as a flat list of maps, with hierarchy expressed only through the pId
        // of each entry rather than by nesting.
        List<Map<String, String>> backList = new ArrayList<Map<String, String>>();
        for (int i = 0; i < allEformTypeList.size(); i++) {
            DbTableType formType = allEformTypeList.get(i);

            Map<String, String> item = new HashMap<String, String>();
            item.put("id", formType.getId());
            item.put("pId", formType.getParentId());
            item.put("name", formType.getName());
            // Nodes whose parent is "-1" get one icon class and all deeper nodes get another.
            if ("-1".equals(formType.getParentId())) {
                item.put("iconSkin", "trv-icon-moxingku");
            } else {
                item.put("iconSkin", "trv-icon-processbogroup");
            }

            // Asks the service, once per node, whether the category has children, so the tree can
            // show an expand control without loading them. A non-"200" reply for any single node
            // aborts the whole response.
            ResponseMsg<Boolean> responseMsg = RestClient.doPost(RestClientConfig.getRestHost("db") +
                    "/api/platform6/db/DbTableTypeRest/isParentNodeOfDbTableType/v1", formType.getId(), new GenericType<ResponseMsg<Boolean>>() {
            });

            if (!responseMsg.getRetCode().equals(200 + "")) {
                throw new RuntimeException(responseMsg.getErrorDesc());
            }

            // isParent is only ever set to "true"; when the key is absent the node is treated as a
            // leaf.
            if (responseMsg.getResponseBody()) {
                item.put("isParent", "true");
            }
            // Top-level nodes are opened so that the prefetched second level is visible at once.
            if (formType.getParentId().equals("-1")) {
                item.put("open", "true");
            }
            backList.add(item);
        }
        // The list is written out as a JSON array string.
        return JsonHelper.getInstance().writeValueAsString(backList);
    }

    /**
     * 获取表单分类树(另一棵树)
     *
     * @param request
     * @return
     */
    @RequestMapping(value = "/getDbTableTypeTree2")
    @ResponseBody
    public String getDbTableTypeTree2(HttpServletRequest request) {
        // Builds the same two-level lazy tree as getDbTableTypeTree, including the per-node child
        // check and the open flag, but it puts no iconSkin on the nodes.
        String pId = request.getParameter("id");
        DbTableType parm = new DbTableType();
        parm.setParentId(pId);
        List<DbTableType> eformTypeList = dbControl.selectDbTableTypeList(parm);

        List<DbTableType> allEformTypeList = new ArrayList<DbTableType>();//取出所有节点 用以取出下一层级
        allEformTypeList.addAll(eformTypeList);

        if (pId.equals("-1")) {
            for (DbTableType eformType : eformTypeList) {
                DbTableType subParm = new DbTableType();
                subParm.setParentId(eformType.getId());
                List<DbTableType> subEformTypeList = dbControl.selectDbTableTypeList(subParm);
                allEformTypeList.addAll(subEformTypeList);
            }
        }

        List<Map<String, String>> backList = new ArrayList<Map<String, String>>();
        for (int i = 0; i < allEformTypeList.size(); i++) {
            DbTableType formType = allEformTypeList.get(i);

            Map<String, String> item = new HashMap<String, String>();
            item.put("id", formType.getId());
            item.put("pId", formType.getParentId());
            item.put("name", formType.getName());


            // One remote child check per node, exactly as in the first tree.
            ResponseMsg<Boolean> responseMsg = RestClient.doPost(RestClientConfig.getRestHost("db") +
                    "/api/platform6/db/DbTableTypeRest/isParentNodeOfDbTableType/v1", formType.getId(), new GenericType<ResponseMsg<Boolean>>() {
            });

            if (!responseMsg.getRetCode().equals(200 + "")) {
                throw new RuntimeException(responseMsg.getErrorDesc());
            }

            if (responseMsg.getResponseBody()) {
                item.put("isParent", "true");
            }
            if (formType.getParentId().equals("-1")) {
                item.put("open", "true");
            }
            backList.add(item);
        }
        return JsonHelper.getInstance().writeValueAsString(backList);
    }

    /**
     * Parses formDataJson into a DbTableType and posts it to the save endpoint, then returns
     * {"result": n}, where n is the integer the service sends back.
     */
    @RequestMapping(value = "/addDbTableType")
    @ResponseBody
    public String addDbTableType(HttpServletRequest request) {
        String formDataJson = request.getParameter("formDataJson");

        DbTableType data = JsonHelper.getInstance()
                .readValue(formDataJson, DbTableType.class);

        ResponseMsg<Integer> responseMsg = RestClient.doPost(RestClientConfig.getRestHost("db") +
                "/api/platform6/db/DbTableTypeRest/saveDbTableType/v1", data, new GenericType<ResponseMsg<Integer>>() {
        });

        if (!responseMsg.getRetCode().equals(200 + "")) {
            throw new RuntimeException(responseMsg.getErrorDesc());
        }

        int result = responseMsg.getResponseBody();
        Map<String, Integer> back = new HashMap<String, Integer>();
        back.put("result", result);

        return JsonHelper.getInstance().writeValueAsString(back);
    }

    /**
     * 返回一个非重复的编号
     *
     * @param request
     * @return
     */
    @RequestMapping(value = "/getNewDbTableTypeNb")
    @ResponseBody
    public String getDbTableTypeNb(HttpServletRequest request) {

        // Decodes the param JSON into a DbTableType used as the filter for the remote count, and
        // derives the next number from that count.
        String param = request.getParameter("param");
        DbTableType data = JsonHelper.getInstance()
                .readValue(param, DbTableType.class);

        String url = RestClientConfig.getRestHost("db") +
                "/api/platform6/db/DbTableTypeRest/getDbTableTypeCount/v1";
        ResponseMsg<Integer> responseMsg = RestClient.doPost(url, data, new GenericType<ResponseMsg<Integer>>() {
        });

        if (responseMsg.getRetCode().equals(200 + "")) {
            int count = responseMsg.getResponseBody();
            Map<String, Integer> back = new HashMap<String, Integer>();
            // The returned number is the count plus one; for example, a count of 4 gives
            // {"number":5}.
            back.put("number", ++count);
            return JsonHelper.getInstance().writeValueAsString(back);
        } else {
            throw new RuntimeException(responseMsg.getErrorDesc());
        }
    }

    /**
     * 删除表单分类
     *
     * @param request
     * @return
     */
    @RequestMapping(value = "/deleteDbTableType")
    @ResponseBody
    public String deleteDbTableType(HttpServletRequest request) {
        // The raw id string is the POST body. The integer from the service comes back unchanged as
        // "result".
        String id = request.getParameter("id");

        ResponseMsg<Integer> responseMsg = RestClient.doPost(RestClientConfig.getRestHost("db") +
                "/api/platform6/db/DbTableTypeRest/deleteDbTableType/v1", id, new GenericType<ResponseMsg<Integer>>() {
        });

        if (!responseMsg.getRetCode().equals(200 + "")) {
            throw new RuntimeException(responseMsg.getErrorDesc());
        }
        int result = responseMsg.getResponseBody();
        Map<String, Integer> back = new HashMap<String, Integer>();
        back.put("result", result);
        return JsonHelper.getInstance().writeValueAsString(back);
    }

    /**
     * Opens the form for a new category; no model data is added.
     */
    @RequestMapping(value = "/toAddDbTableType")
    public ModelAndView toAddDbTableType(HttpServletRequest request) {
        ModelAndView mv = new ModelAndView();
        mv.setViewName("avicit/platform6/db/dbtabletype/addDbTableType");
        return mv;
    }

    /**
     * Fetches the category by id through the REST service and exposes it to the edit view as the
     * "dbTableType" model attribute.
     */
    @RequestMapping(value = "/editDbTableType")
    public ModelAndView editDbTableType(HttpServletRequest request) {

        String id = request.getParameter("id");

        ResponseMsg<DbTableType> responseMsg = RestClient.doPost(RestClientConfig.getRestHost("db") +
                "/api/platform6/db/DbTableTypeRest/getDbTableType/v1", id, new GenericType<ResponseMsg<DbTableType>>() {
        });

        if (!responseMsg.getRetCode().equals(200 + "")) {
            throw new RuntimeException(responseMsg.getErrorDesc());
        }
        ModelAndView mv = new ModelAndView();
        mv.addObject("dbTableType", responseMsg.getResponseBody());
        mv.setViewName("avicit/platform6/db/dbtabletype/editDbTableType");
        return mv;
    }

    /**
     * Posts the edited category, parsed from formDataJson, to the update endpoint and returns
     * {"result": n}, the same shape as addDbTableType.
     */
    @ResponseBody
    @RequestMapping(value = "/subEditDbTableType")
    public String subEditDbTableType(HttpServletRequest request) {
        String formDataJson = request.getParameter("formDataJson");

        DbTableType data = JsonHelper.getInstance()
                .readValue(formDataJson, DbTableType.class);

        ResponseMsg<Integer> responseMsg = RestClient.doPost(RestClientConfig.getRestHost("db") +
                "/api/platform6/db/DbTableTypeRest/updateDbTableType/v1", data, new GenericType<ResponseMsg<Integer>>() {
        });

        if (!responseMsg.getRetCode().equals(200 + "")) {
            throw new RuntimeException(responseMsg.getErrorDesc());
        }
        int result = responseMsg.getResponseBody();
        Map<String, Integer> back = new HashMap<String, Integer>();
        back.put("result", result);

        return JsonHelper.getInstance().writeValueAsString(back);
    }

    /**
     * Lists the tables whose tableType equals the selected tree node, read locally through
     * dbControl, and wraps them as {"data": [...]} for the grid.
     */
    @RequestMapping(value = "/getDbTableList")
    @ResponseBody
    public String getDbTableList(HttpServletRequest request) {
        String eformTypeId = request.getParameter("selectedNodeId");
        DbTable parm = new DbTable();
        parm.setTableType(eformTypeId);
        List<DbTable> eformComponentList = dbControl.selectDbTableList(parm);
        Map<String, List<DbTable>> back = new HashMap<String, List<DbTable>>();
        back.put("data", eformComponentList);
        return JsonHelper.getInstance().writeValueAsString(back);
    }

    /**
     * 模糊搜索
     *
     * @param request
     * @return
     */
    @RequestMapping(value = "/searchDbTableList")
    @ResponseBody
    public String searchDbTableList(HttpServletRequest request) {
        // The search text is posted as a plain string, and the matching tables come back in the
        // same {"data": [...]} shape that getDbTableList uses.
        String searchParm = request.getParameter("searchParm");

        ResponseMsg<List<DbTable>> responseMsg = RestClient.doPost(RestClientConfig.getRestHost("db") +
                "/api/platform6/db/DbTableRest/searchDbTableList/v1", searchParm, new GenericType<ResponseMsg<List<DbTable>>>() {
        });

        if (responseMsg.getRetCode().equals(200 + "")) {
            Map<String, List<DbTable>> back = new HashMap<String, List<DbTable>>();
            back.put("data", responseMsg.getResponseBody());

            return JsonHelper.getInstance().writeValueAsString(back);
        } else {
            throw new RuntimeException(responseMsg.getErrorDesc());
        }
    }

    /**
     * Unlike the other handlers, a failed save does not throw. The reply is instead {"error":
     * description, "result": "2"}.
     */
    @RequestMapping(value = "/addDbTable")
    @ResponseBody
    public String addDbTable(HttpServletRequest request) {
        String formDataJson = request.getParameter("formDataJson");

        Map<String, Object> back = new HashMap<String, Object>();
        DbTable data = JsonHelper.getInstance().readValue(formDataJson, DbTable.class);
        //数据表名必须用DYN_开头
        data.setTableName("DYN_" + data.getTableName());
        // A new definition always starts as not created ("N"), with data source id "dataSource"
        // and dbType "1". createDbTable later switches the flag to "Y".
        data.setTableIsCreated("N");
        data.setDataSourceId("dataSource");
        data.setDbType("1");

        ResponseMsg<Map<String, Object>> responseMsg = RestClient.doPost(RestClientConfig.getRestHost("db") +
                "/api/platform6/db/DbTableRest/saveDbTable/v1", data, new GenericType<ResponseMsg<Map<String, Object>>>() {
        });

        if (!responseMsg.getRetCode().equals(200 + "")) {
            back.put("error", responseMsg.getErrorDesc());
            back.put("result", "2");
        } else {
            // On success the service's own map replaces back and is returned as it is.
            back = responseMsg.getResponseBody();
        }
        return JsonHelper.getInstance().writeValueAsString(back);
    }

    /**
     * 删除表
     *
     * @param request
     * @return
     */
    @RequestMapping(value = "/deleteDbTable")
    @ResponseBody
    public String deleteDbTable(HttpServletRequest request) {
        // Deletes the definition remotely and only then evicts its cache entry. A non-"200" reply
        // throws first, so the cache stays untouched when the delete fails.
        String id = request.getParameter("id");

        ResponseMsg<Integer> responseMsg = RestClient.doPost(RestClientConfig.getRestHost("db") +
                "/api/platform6/db/DbTableRest/deleteDbTable/v1", id, new GenericType<ResponseMsg<Integer>>() {
        });

        if (!responseMsg.getRetCode().equals(200 + "")) {
            throw new RuntimeException(responseMsg.getErrorDesc());
        }
        int result = responseMsg.getResponseBody();
        dbControl.deleteTableCache(id);
        Map<String, Integer> back = new HashMap<String, Integer>();
        back.put("result", result);
        return JsonHelper.getInstance().writeValueAsString(back);
    }

    /**
     * Besides the view, this puts a base path for the column operation endpoints into the request
     * attribute "url" so the page can use it.
     */
    @RequestMapping(value = "/toAddDbTable")
    public ModelAndView toAddDbTable(HttpServletRequest request) {
        ModelAndView mv = new ModelAndView();
        mv.setViewName("avicit/platform6/db/dbtabletype/addDbTable");
        request.setAttribute("url", "platform/platform6/db/dbtablecol/dbTableColController/operation/");
        return mv;
    }

    /**
     * Opens the page for importing tables.
     */
    @RequestMapping(value = "/toImportJsp")
    public ModelAndView toImportJsp(HttpServletRequest request) {
        ModelAndView mv = new ModelAndView();
        mv.setViewName("avicit/platform6/db/dbtabletype/importTable");
        return mv;
    }

    /**
     * 打开导入外部数据源表的jsp页面
     *
     * @param request
     * @return
     */
    @RequestMapping(value = "/toImportOutJsp")
    public ModelAndView toImportOutJsp(HttpServletRequest request) {
        // Opens the page for importing tables from an external data source, as the existing
        // comment says.
        ModelAndView mv = new ModelAndView();
        mv.setViewName("avicit/platform6/db/dbtabletype/importOutTable");
        return mv;
    }


    /**
     * 获取表信息
     *
     * @param request
     * @return
     */
    @RequestMapping(value = "/getDbTableByPage")
    @ResponseBody
    public Map<String, Object> togetTableByPage(PageParameter pageParameter, HttpServletRequest request) {

        // Spring binds the paging fields of PageParameter from the request parameters. The reply
        // map uses the keys records, page, total and rows, holding the total count, the current
        // page, the page count and the data rows.
        QueryReqBean<DbTable> queryReqBean = new QueryReqBean();

        queryReqBean.setPageParameter(pageParameter);
        HashMap<String, Object> map = new HashMap<String, Object>();
        String json = ServletRequestUtils.getStringParameter(request, "searchParam", "");
        String sfnConditions = ServletRequestUtils.getStringParameter(request, "sdfConditons", "");
        String keyWord = ServletRequestUtils.getStringParameter(request, "keyWord", "");
        String sord = ServletRequestUtils.getStringParameter(request, "sord", "");
        String sidx = ServletRequestUtils.getStringParameter(request, "sidx", "");

        String nodeid = ServletRequestUtils.getStringParameter(request, "nodeId", "");
        // A non-empty keyWord replaces searchParam as the JSON source of the filter object. It is
        // also passed separately as the fourth element of the request.
        if (StringUtils.isNotEmpty(keyWord)) {
            json = keyWord;
        }
        String orderBy = "";
        // Sorting applies only when sidx maps to a DbTable column through ComUtil.getColumn and
        // sord is asc or desc in any case. Anything else leaves orderBy empty, so no
        // caller-supplied text reaches the ordering clause. For example, a mapped column and sord
        // "desc" give " <column> desc".
        if (sidx != null && sord != null && !sord.equals("") && !sidx.equals("")) {
            String columnName = ComUtil.getColumn(DbTable.class, sidx);
            if (columnName != null && ("asc".equalsIgnoreCase(sord) || "desc".equalsIgnoreCase(sord))) {
                orderBy = " " + columnName + " " + sord;
            }
        }
        DbTable param = new DbTable();
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        QueryRespBean<DbTable> result = null;

        // The filter JSON is read with yyyy-MM-dd dates; without it an empty DbTable is used.
        // Either way nodeId then overwrites tableType, even when nodeId is an empty string.
        if (json != null && !"".equals(json)) {
            param = JsonHelper.getInstance().readValue(json, dateFormat, new TypeReference<DbTable>() {
            });
        }
        param.setTableType(nodeid);
        queryReqBean.setSearchParams(param);

        try {
            // The four values are positional: request, sdfConditons, orderBy, keyWord. The remote
            // side must read them in this order.
            Muti4Bean<QueryReqBean<DbTable>, String, String, String> data =
                    new Muti4Bean(queryReqBean, sfnConditions, orderBy, keyWord);

            String url = RestClientConfig.getRestHost("db") +
                    "/api/platform6/db/DbTableRest/searchDbTable/v1";
            ResponseMsg<QueryRespBean<DbTable>> responseMsg = RestClient.doPost(url, data, new GenericType<ResponseMsg<QueryRespBean<DbTable>>>() {
            });

            if (!responseMsg.getRetCode().equals(200 + "")) {
                throw new RuntimeException(responseMsg.getErrorDesc());
            }
            result = responseMsg.getResponseBody();
        } catch (Exception ex) {
            logger.error(ex.getMessage());
            ex.printStackTrace();
            throw new RuntimeException(ex.getMessage(), ex);
        }
        // result is non-null here, because every path that leaves it null has already thrown.
        map.put("records", result.getPageParameter().getTotalCount());
        map.put("page", result.getPageParameter().getPage());
        map.put("total", result.getPageParameter().getTotalPage());
        map.put("rows", result.getResult());
        logger.info("成功获取DbTable分页数据");
        return map;
    }

    @RequestMapping(value = "/editDbTable")
    public ModelAndView editDbTable(HttpServletRequest request) {
        // For a table not yet created, the "DYN_" prefix is stripped so the form shows only the
        // part the user typed. For example, "DYN_ORDERS" splits into ["", "ORDERS"] and shows
        // "ORDERS". When the split yields one part, or when the created flag is null, the stored
        // name is shown unchanged.
        String id = request.getParameter("id");
        DbTable dbTable = dbControl.selectDbTable(id);
        String tableName = dbTable.getTableName();
        String dataSourceId = dbTable.getDataSourceId();
        if (dbTable.getTableIsCreated() != null) {
            if (!dbTable.getTableIsCreated().equals("Y")) {
                String[] split = tableName.split("DYN_");
                if (split.length > 1) {
                    tableName = split[1];
                }
            }
        }
        ModelAndView mv = new ModelAndView();
        mv.addObject("dbTable", dbTable);
        mv.addObject("tableName", tableName);
        mv.addObject("dataSourceId", dataSourceId);
        mv.setViewName("avicit/platform6/db/dbtabletype/editDbTable");
        return mv;
    }

    @ResponseBody
    @RequestMapping(value = "/subEditDbTable")
    public String subEditDbTable(HttpServletRequest request) {
        // This mirrors editDbTable. An uncreated table gets "DYN_" back before saving, while a
        // created table, or one with a null flag, keeps its name. Cached table data is evicted
        // only after the remote update succeeds.
        String formDataJson = request.getParameter("formDataJson");

        DbTable data = JsonHelper.getInstance().readValue(formDataJson, DbTable.class);
        if (data.getTableIsCreated() != null) {
            if (!data.getTableIsCreated().equals("Y")) {
                //数据表名必须用DYN_开头
                data.setTableName("DYN_" + data.getTableName());
            }
        }

        ResponseMsg<Map<String, Object>> responseMsg = RestClient.doPost(RestClientConfig.getRestHost("db") +
                "/api/platform6/db/DbTableRest/updateDbTable/v1", data, new GenericType<ResponseMsg<Map<String, Object>>>() {
        });

        if (!responseMsg.getRetCode().equals(200 + "")) {
            throw new RuntimeException(responseMsg.getErrorDesc());
        }

        dbControl.deleteTableCache(data.getId());
        return JsonHelper.getInstance().writeValueAsString(responseMsg.getResponseBody());
    }

    /**
     * 根据主键生成表
     *
     * @param request
     * @return
     */
    @RequestMapping(value = "/createDbTable")
    @ResponseBody
    public String createDbTable(HttpServletRequest request) {
        // Turns a stored definition into a physical table. The steps run in order: read columns,
        // create the table, create indexes, mark it created, then add base columns. The reply is
        // {"result": "1"} on success, or an error message under the same key; nothing is thrown to
        // the caller.
        String id = request.getParameter("id");
        Map<String, String> back = new HashMap<String, String>();
        String tableName = "";
        try {
            List<DbTableColDTO> colunmsByTableId = dbControl.getColunmsByTableId(id);
            DbTable selectDbTable = dbControl.selectDbTable(id);
            tableName = selectDbTable.getTableName();
            // The physical table exists from this point on. Any failure in the inner block below
            // drops it again, but a failure during creation itself goes straight to the outer
            // catch.
            dbutil.createDbTable(tableName, colunmsByTableId);
            try {
                List<DbTableIndexDTO> indexByTableId = dbControl.getIndexByTableId(id);
                for (DbTableIndexDTO index : indexByTableId) {
                    String indexType = index.getIndexType();
                    // The index type "Normal" is passed to createIndex as an empty string; any
                    // other type is passed through unchanged.
                    if (indexType.equals("Normal")) {
                        indexType = "";
                    }
                    dbutil.createIndex(index.getIndexName(), tableName, index.getIndexCol(), indexType);
                }

                // Only the id and the created flag are set, and this happens only after the table
                // and every index exist.
                DbTable table = new DbTable();
                table.setId(id);
                table.setTableIsCreated("Y");
                dbControl.updateDbTable(table);
                //创建基础字段
                boolean hasPk = false;
                for (DbTableColDTO col : colunmsByTableId) {
                    if (col.getColIsPk().equals("Y")) {
                        hasPk = true;
                        break;
                    }
                }
                List<DbTableColDTO> baseCols;
                if (hasPk) {
                    baseCols = dbControl.setBaseCol(id, SessionHelper.getCurrentOrgIdentity(request), false);
                } else {
                    baseCols = dbControl.setBaseCol(id, SessionHelper.getCurrentOrgIdentity(request), true);
                }
                // Stores the base columns returned by setBaseCol against this table id.
                dbControl.insertOrUpdateDbTableCol(baseCols, id);
            } catch (Exception ex) {
                // Undoes the physical table and rethrows with only the message, which the outer
                // catch turns into the reply.
                dbutil.dropTable(tableName);
                throw new RuntimeException(ex.getMessage());
            }
            back.put("result", "1");
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            // Falls back to toString when the exception has no message. If the text contains
            // "###", only the second segment is returned; for example, "a###b###c" gives "b".
            String error = e.getMessage() == null ? e.toString() : e.getMessage();
            String[] msg = error.split("###");
            if (msg.length > 1) {
                back.put("result", msg[1]);
            } else {
                back.put("result", error);
            }
        }
        return JsonHelper.getInstance().writeValueAsString(back);
    }

    @RequestMapping(value = "/getCreatedDbTableByDbTableType")
    @ResponseBody
    public String getCreatedDbTableByDbTableType(HttpServletRequest request) {
        // Builds a tree that mixes categories with tables already created under the requested
        // category. rootId defaults to "-1", and dbtype "-1" disables the type filter.
        String dbTableTypeId = request.getParameter("id");
        String rootId = request.getParameter("rootId");
        String dbtype = request.getParameter("dbtype");

        if (StringUtils.isEmpty(rootId)) {
            rootId = "-1";
        }

        DbTableType parmDbTableType = new DbTableType();
        parmDbTableType.setParentId(dbTableTypeId);
        List<DbTableType> dbTableTypeList = dbControl.selectDbTableTypeList(parmDbTableType);

        List<DbTableType> allDbTableTypeList = new ArrayList<DbTableType>();//取出所有节点 用以取出下一层级
        allDbTableTypeList.addAll(dbTableTypeList);

        // On the first load, when the requested id is the root, the root category itself is added
        // if it is not "-1", and the grandchildren are prefetched as in the other trees.
        if (dbTableTypeId.equals(rootId)) {//初次加载 如果不是根节点 增加当前节点
            if (!rootId.equals("-1")) {
                DbTableType rootDbTableType = dbControl.getDbTableType(rootId);
                allDbTableTypeList.add(rootDbTableType);
            }
            for (DbTableType dbTableType : dbTableTypeList) {
                DbTableType subParm = new DbTableType();
                subParm.setParentId(dbTableType.getId());
                List<DbTableType> subEformTypeList = dbControl.selectDbTableTypeList(subParm);
                allDbTableTypeList.addAll(subEformTypeList);
            }
        }

        DbTable parmDbTable = new DbTable();
        parmDbTable.setTableType(dbTableTypeId);
        parmDbTable.setTableIsCreated("Y");
        // A missing dbtype parameter also passes this test, so setDbType receives null.
        if (!"-1".equals(dbtype)) {
            parmDbTable.setDbType(dbtype);
        }
        List<DbTable> dbTableList = dbControl.selectDbTableList(parmDbTable);

        List<Map<String, String>> backList = new ArrayList<Map<String, String>>();

        for (int i = 0; i < allDbTableTypeList.size(); i++) {
            DbTableType dbtabletype = allDbTableTypeList.get(i);

            Map<String, String> item = new HashMap<String, String>();
            item.put("id", dbtabletype.getId());
            item.put("pId", dbtabletype.getParentId());
            item.put("name", dbtabletype.getName());
            // Every category is marked as a parent, so each one can be expanded even when it has
            // no children.
            item.put("isParent", "true");

            // When the root is "-1", the top-level categories open; otherwise only the root
            // category itself opens.
            if (rootId.equals("-1") && dbtabletype.getParentId().equals("-1")) {
                item.put("open", "true");
            }
            if (!rootId.equals("-1") && dbtabletype.getId().equals(rootId)) {
                item.put("open", "true");
            }

            backList.add(item);
        }

        for (int i = 0; i < dbTableList.size(); i++) {
            DbTable dbtable = dbTableList.get(i);

            Map<String, String> item = new HashMap<String, String>();
            // Table entries are marked with type "form", hang under the requested category through
            // pId, and show their comments as the label, with the physical name under "tablename".
            item.put("type", "form");
            item.put("id", dbtable.getId());
            item.put("pId", dbTableTypeId);
            item.put("name", dbtable.getTableComments());
            item.put("tablename", dbtable.getTableName());
            item.put("dbtype", dbtable.getDbType());

            backList.add(item);
        }

        return JsonHelper.getInstance().writeValueAsString(backList);
    }

    @RequestMapping(value = "/getCreatedDbTableBySearch")
    @ResponseBody
    public String getCreatedDbTableBySearch(HttpServletRequest request) {
        // The search text, rootId and dbtype are packed positionally into Muti3Bean as dto1 to
        // dto3. The list of maps from the service is returned as JSON unchanged.
        String searchParm = request.getParameter("searchParm");
        String rootId = request.getParameter("rootId");
        String dbtype = request.getParameter("dbtype");

        Muti3Bean param = new Muti3Bean();
        param.setDto1(searchParm);
        param.setDto2(rootId);
        param.setDto3(dbtype);

        String url = RestClientConfig.getRestHost("db") +
                "/api/platform6/db/DbTableTypeRest/getCreatedDbTableBySearch/v1";
        ResponseMsg<List<Map>> responseMsg = RestClient.doPost(url, param, new GenericType<ResponseMsg<List<Map>>>() {
        });

        if (responseMsg.getRetCode().equals(200 + "")) {
            return JsonHelper.getInstance().writeValueAsString(responseMsg.getResponseBody());
        } else {
            throw new RuntimeException(responseMsg.getErrorDesc());
        }
    }

    /**
     * 根据搜索词找出相应的typeid 再找到正确的节点树
     *
     * @param request
     * @return
     */
    @RequestMapping(value = "/getDbTypeBySearch")
    @ResponseBody
    public String getDbTypeBySearch(HttpServletRequest request) {
        // Posts the raw search text and returns, as JSON, the list of maps the service builds for
        // the matching part of the tree.
        String searchParm = request.getParameter("searchParm");

        String url = RestClientConfig.getRestHost("db") +
                "/api/platform6/db/DbTableTypeRest/getDbTypeBySearch/v1";
        ResponseMsg<List<Map>> responseMsg = RestClient.doPost(url, searchParm, new GenericType<ResponseMsg<List<Map>>>() {
        });

        if (responseMsg.getRetCode().equals(200 + "")) {
            return JsonHelper.getInstance().writeValueAsString(responseMsg.getResponseBody());
        } else {
            throw new RuntimeException(responseMsg.getErrorDesc());
        }
    }

    /**
     * 移动树中的表
     *
     * @param request
     * @return
     */
    @RequestMapping(value = "/changeDBTableDirectory")
    @ResponseBody
    public Map changeDBTableDirectory(HttpServletRequest request) {
        // Sends the table id and the target category id, in that order, as Muti2Bean. The returned
        // map is serialized by @ResponseBody rather than by JsonHelper.
        String dbTableId = request.getParameter("dbTableId");
        String componentId = request.getParameter("componentId");

        Muti2Bean parm = new Muti2Bean();
        parm.setDto1(dbTableId);
        parm.setDto2(componentId);
        String url = RestClientConfig.getRestHost("db") +
                "/api/platform6/db/DbTableTypeRest/changeDBTableDirectory/v1";
        ResponseMsg<Map<String, String>> responseMsg = RestClient.doPost(url, parm, new GenericType<ResponseMsg<Map<String, String>>>() {
        });

        if (responseMsg.getRetCode().equals(200 + "")) {
            return responseMsg.getResponseBody();
        } else {
            throw new RuntimeException(responseMsg.getErrorDesc());
        }
    }

}

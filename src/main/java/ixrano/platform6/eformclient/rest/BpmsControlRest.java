/*
 * Exposes the electronic form's business-data operations as POST endpoints. Most handlers unpack a
 * JSON body or path parameters, pass them unchanged to BpmsClientControlUtils, and wrap whatever
 * it returns in a ResponseMsg. Exceptions are not caught here; they propagate out of the handler.
 * The dictionary endpoint does its own work: it decodes the SQL, adds a keyword filter, may switch
 * the data source, and substitutes user variables. It then queries DictionaryService and converts
 * date, binary and large-text column values before returning the rows. The handlers keep no state
 * of their own beyond the two injected services.
 */
package ixrano.platform6.eformclient.rest;

import ixrano.platform6.api.expression.ExpressionParserAPI;
import ixrano.platform6.core.dao.dynamicdatasource.Dbs;
import ixrano.platform6.core.rest.msg.Muti5Bean;
import ixrano.platform6.core.rest.msg.QueryRespBean;
import ixrano.platform6.core.rest.msg.ResponseMsg;
import ixrano.platform6.core.rest.resteasy.RestEasyController;
import ixrano.platform6.eformbpms.dto.TableData;
import ixrano.platform6.eformbpms.utils.EformCommonUtils;
import ixrano.platform6.eformclient.service.impl.DictionaryService;
import ixrano.platform6.eformclient.utils.BpmsClientControlUtils;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import java.net.URLDecoder;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

/**
 * 电子表单接口
 */
@RestEasyController
@Path("/api/platform6/eformclient/BpmsControlRest")
@RequestMapping("/api/platform6/eformclient/BpmsControlRest")
@Api(tags = { "eformclient,platform-eform,6.3.5" }, description = "电子表单业务数据操作。")
@ApiResponses({@ApiResponse(code = 200, message = "操作成功"),  
    @ApiResponse(code = 10021, message = "接口停用"),  
    @ApiResponse(code = 10014, message = "内部错误")
    })
public class BpmsControlRest {
    // Every endpoint except the dictionary lookup delegates to this helper. With required=true,
    // Spring fails the injection instead of leaving the field null when no such bean exists.
    @Autowired(required=true)
    private BpmsClientControlUtils bpmsControlUtils;
    
    // Used only by the dictionary lookup endpoint, which passes it the finished SQL, the keyword
    // and the dictionary code.
    @Autowired
    private DictionaryService dictionaryService;

    /**
     * 删除表单
     * 
     * @param data
     *          依次为表名、主键、电子表单ID、参数、版本号
     * @throws Exception  
     */
    @POST
    @Path("/deleteForm/v1")
    @Produces(MediaType.APPLICATION_JSON + ";charset=UTF-8")
    @Consumes(MediaType.APPLICATION_JSON + ";charset=UTF-8")
    public ResponseMsg<Void> deleteForm(Muti5Bean data) throws Exception {
        // The reply carries no body, so success is signalled only by the handler returning without
        // an exception.
        ResponseMsg<Void> responseMsg = new ResponseMsg<Void>();
        // The five Muti5Bean slots are untyped and read by position. A slot sent as a non-string,
        // such as a numeric id, fails here with a ClassCastException.
        String tablename = (String) data.getDto1();
        String id = (String) data.getDto2();
        String formInfoId = (String) data.getDto3();
        // This cast to a generic Map is unchecked, so entries of another type only fail later,
        // when the helper reads them.
        Map<String, String> urlParam = (Map<String, String>) data.getDto4();
        String version = (String) data.getDto5();
        // Arguments go to the helper in the same order as the slots: table, key, form id,
        // parameters, version.
        bpmsControlUtils.deleteFormData(tablename,  id,  formInfoId,  urlParam,  version);
        return responseMsg;
    }

    /**
     * 增加业务数据
     * 
     * @param tableData
     *          表对象    
     *            
     * @return responseMsg 
     */
    @POST
    @Path("/addData/v1")
    @Produces(MediaType.APPLICATION_JSON + ";charset=UTF-8")
    @Consumes(MediaType.APPLICATION_JSON + ";charset=UTF-8")
    @RequestMapping(value = "/addData/v1", method = RequestMethod.POST)
    @ApiOperation(value = "添加业务数据", notes = "添加业务数据", produces = MediaType.APPLICATION_JSON + ";charset=UTF-8", consumes = MediaType.APPLICATION_JSON + ";charset=UTF-8")
    @ApiResponse(code = 403, message = "权限不足")
    public ResponseMsg<Integer> addData(TableData tableData){
        // The Integer body is whatever the helper's addData returns, passed through unchanged.
        ResponseMsg<Integer> responseMsg = new ResponseMsg<Integer>();
        responseMsg.setResponseBody(bpmsControlUtils.addData(tableData));
        return responseMsg;
    }
    
    /**
     * 增加业务数据
     * 
     * @param tableData
     *          表对象集合
     */
    @POST
    @Path("/addDataList/v1")
    @Produces(MediaType.APPLICATION_JSON + ";charset=UTF-8")
    @Consumes(MediaType.APPLICATION_JSON + ";charset=UTF-8")
    public ResponseMsg<Void> addDataList(List<TableData> tableData) {
        // This method carries no @RequestMapping, so unlike addData it has only the JAX-RS route.
        // The whole list goes to the helper in one call, and nothing is returned to the caller.
        ResponseMsg<Void> responseMsg = new ResponseMsg<Void>();
        bpmsControlUtils.addDataList(tableData);
        return responseMsg;
    }
    
    /**
     * 删除业务数据
     * 
     * @param tableData
     *          表对象
     * @return responseMsg
     */
    @POST
    @Path("/deleteData/v1")
    @Produces(MediaType.APPLICATION_JSON + ";charset=UTF-8")
    @Consumes(MediaType.APPLICATION_JSON + ";charset=UTF-8")
    @RequestMapping(value = "/deleteData/v1", method = RequestMethod.POST)
    @ApiOperation(value = "删除业务数据", notes = "删除业务数据")
    public ResponseMsg<Integer> deleteData(TableData tableData){
        // The helper's Integer result is returned as-is, with the same delegation pattern as
        // addData.
        ResponseMsg<Integer> responseMsg = new ResponseMsg<Integer>();
        responseMsg.setResponseBody(bpmsControlUtils.deleteData(tableData));
        return responseMsg;
    }

    /**
     * 更新业务数据
     * 
     * @param tableData
     *          表对象
     *            
     * @return responseMsg  
     */
    @POST
    @Path("/updateData/v1")
    @Produces(MediaType.APPLICATION_JSON + ";charset=UTF-8")
    @Consumes(MediaType.APPLICATION_JSON + ";charset=UTF-8")
    @RequestMapping(value = "/updateData/v1", method = RequestMethod.POST)
    @ApiOperation(value = "更新业务数据", notes = "更新业务数据")
    @ApiResponses({@ApiResponse(code = 10008, message = "被禁止的IP"),
    @ApiResponse(code = 10020, message = "API维护中")})
    public ResponseMsg<Integer> updateData(TableData tableData) {
        // Apart from calling the helper's updateData, this has the same shape as deleteData. The
        // extra documented response codes are metadata only; no code here produces them.
        ResponseMsg<Integer> responseMsg = new ResponseMsg<Integer>();
        responseMsg.setResponseBody(bpmsControlUtils.updateData(tableData));
        return responseMsg;
    }

    /**
     * 获取业务数据
     * 
     * @param tableData
     *          表对象
     *            
     * @return responseMsg
     */
    @POST
    @Path("/getData/v1")
    @Produces(MediaType.APPLICATION_JSON + ";charset=UTF-8")
    @Consumes(MediaType.APPLICATION_JSON + ";charset=UTF-8")
    @RequestMapping(value = "/getData/v1", method = RequestMethod.POST)
    @ApiOperation(value = "获取业务数据", notes = "获取业务数据")
    public ResponseMsg<Map<String, Object>> getData(TableData tableData){
        // The single row comes back as a column-to-value map built by the helper.
        ResponseMsg<Map<String, Object>> responseMsg = new ResponseMsg<Map<String, Object>>();
        responseMsg.setResponseBody(bpmsControlUtils.getData(tableData));
        return responseMsg;
    }
    
    // Takes the same TableData body as getData but returns every matching row as a list of column
    // maps.
    @POST
    @Path("/getDataList/v1")
    @Produces(MediaType.APPLICATION_JSON + ";charset=UTF-8")
    @Consumes(MediaType.APPLICATION_JSON + ";charset=UTF-8")
    @RequestMapping(value = "/getDataList/v1", method = RequestMethod.POST)
    @ApiOperation(value = "获取业务数据", notes = "获取业务数据集合")
    public ResponseMsg<List<Map<String, Object>>> getDataList(TableData tableData){
        ResponseMsg<List<Map<String, Object>>> responseMsg = new ResponseMsg<List<Map<String, Object>>>();
        responseMsg.setResponseBody(bpmsControlUtils.getDataList(tableData));
        return responseMsg;
    }
    
    // The form id and version come from the URL, and the table description comes from the body.
    // Each path parameter carries both the Spring @PathVariable and the JAX-RS @PathParam
    // annotation, so it binds under either mapping.
    @POST
    @Path("/getDataListSubBpmByFormId/{formId}/{version}/v1")
    @Produces(MediaType.APPLICATION_JSON + ";charset=UTF-8")
    @Consumes(MediaType.APPLICATION_JSON + ";charset=UTF-8")
    @RequestMapping(value = "/getDataListSubBpmByFormId/{formId}/{version}/v1", method = RequestMethod.POST)
    @ApiOperation(value = "根据表单id获取子表业务数据", notes = "根据表单id获取子表业务数据")
    public ResponseMsg<List<Map<String, Object>>> getDataListSubBpmByFormId(
            TableData tableData,
            @ApiParam(value = "电子表单ID", name = "formId", required = true)@PathVariable("formId")@PathParam("formId") String formId,
            @ApiParam(value = "电子表单版本", name = "version", required = true)@PathVariable("version")@PathParam("version") String version) throws Exception{
        ResponseMsg<List<Map<String, Object>>> responseMsg = new ResponseMsg<List<Map<String, Object>>>();
        // Arguments are reordered to the helper's signature: the body first, then the form id and
        // version.
        responseMsg.setResponseBody(bpmsControlUtils.getSubDataListByFormId(tableData,  formId, version));
        return responseMsg;
    }
    /**
     * 分页查询
     * 
     * @param map
     *          包含表名(tableName)、查询对象(queryReqBean)、查询条件(whereSql)、排序(orderBy)
     * @return responseMsg
     * @throws Exception  
     */
    @POST
    @Path("/searchByPage/v1")
    @Produces(MediaType.APPLICATION_JSON + ";charset=UTF-8")
    @Consumes(MediaType.APPLICATION_JSON + ";charset=UTF-8")
    @RequestMapping(value = "/searchByPage/v1", method = RequestMethod.POST)
    @ApiOperation(value = "按条件分页查询获取业务数据", notes = "按条件分页查询获取业务数据")
    public ResponseMsg<QueryRespBean<Map<String, Object>>> searchByPage(Map<String, Object> map) throws Exception {
        ResponseMsg<QueryRespBean<Map<String, Object>>> responseMsg = new ResponseMsg<QueryRespBean<Map<String, Object>>>();
        // Each key is read with a plain get, so a missing key becomes null and is still passed on.
        // The table name is taken from the "tableName" key.
        String subTableName = (String) map.get("tableName");
        // The "queryReqBean" value is expected to be a JSON object; this cast to Map is unchecked.
        Map<String, Object> queryReqMap = (Map<String, Object>) map.get("queryReqBean");
        String whereSql = (String) map.get("whereSql");
        String orderBy = (String) map.get("orderBy");
        // The where clause and order-by strings go to the helper exactly as the client sent them.
        responseMsg.setResponseBody(bpmsControlUtils.searchByPage(subTableName, queryReqMap, whereSql, orderBy));
        return responseMsg;
    }
    
    /**
     * 分页查询
     * 
     * @param map
     *          包含表名(tableName)、查询对象(queryReqBean)、查询条件(whereSql)、排序(orderBy)
     * @return responseMsg
     * @throws Exception  
     */
    @POST
    @Path("/searchByPageOr/v1")
    @Produces(MediaType.APPLICATION_JSON + ";charset=UTF-8")
    @Consumes(MediaType.APPLICATION_JSON + ";charset=UTF-8")
    @RequestMapping(value = "/searchByPageOr/v1", method = RequestMethod.POST)
    @ApiOperation(value = "按条件分页查询获取业务数据", notes = "按条件分页查询获取业务数据")
    public ResponseMsg<QueryRespBean<Map<String, Object>>> searchByPageOr(Map<String, Object> map) throws Exception {
        ResponseMsg<QueryRespBean<Map<String, Object>>> responseMsg = new ResponseMsg<QueryRespBean<Map<String, Object>>>();
        // The body is read exactly as in searchByPage; the only difference is that the helper's
        // searchByPageOr is called.
        String subTableName = (String) map.get("tableName");
        Map<String, Object> queryReqMap = (Map<String, Object>) map.get("queryReqBean");
        String whereSql = (String) map.get("whereSql");
        String orderBy = (String) map.get("orderBy");
        responseMsg.setResponseBody(bpmsControlUtils.searchByPageOr(subTableName, queryReqMap, whereSql, orderBy));
        return responseMsg;
    }
    
    /**
     * 通过业务表ID和电子表单ID获取表单数据
     * 
     */
    @POST
    @Path("/getDataByFormId/{formId}/{version}/{id}/v1")
    @Produces(MediaType.APPLICATION_JSON + ";charset=UTF-8")
    @Consumes(MediaType.APPLICATION_JSON + ";charset=UTF-8")
    @RequestMapping(value = "/getDataByFormId/{formId}/{version}/{id}/v1", method = RequestMethod.POST)
    @ApiOperation(value = "通过电子表单ID获取表单数据", notes = "通过电子表单ID获取表单数据")
    public ResponseMsg<Map<String, Object>> getDataByFormId(
            @ApiParam(value = "业务ID", name = "id", required = true)@PathVariable("id")@PathParam("id") String id,
            @ApiParam(value = "电子表单ID", name = "formId", required = true)@PathVariable("formId")@PathParam("formId") String formId,
            @ApiParam(value = "电子表单版本", name = "version", required = true)@PathVariable("version")@PathParam("version") String version,
            Map pageParam) throws Exception{
        // The URL order is formId/version/id, but the helper takes formId, version, id, then the
        // raw body as page parameters. Here id is declared first, so check the argument order when
        // editing.
        ResponseMsg<Map<String, Object>> responseMsg = new ResponseMsg<Map<String, Object>>();
        responseMsg.setResponseBody(bpmsControlUtils.getDataByFormId(formId, version, id, pageParam));
        return responseMsg;
    }
    
    /**
     * 流程复制增加业务数据
     * 
     * @param map
     *          包含url、version、id、pageParam、taskId、entryId
     * @throws Exception 
     */
    @POST
    @Path("/doCopyFormForFlow/v1")
    @Produces(MediaType.APPLICATION_JSON + ";charset=UTF-8")
    @Consumes(MediaType.APPLICATION_JSON + ";charset=UTF-8")
    public ResponseMsg<Void> doCopyFormForFlow(Map<String, Object> map) throws Exception {
        // All six values are optional map lookups; any missing key reaches the helper as null.
        ResponseMsg<Void> responseMsg = new ResponseMsg<Void>();
        String url = (String) map.get("url");
        String version = (String) map.get("version");
        String id = (String) map.get("id");
        Map pageParam = (Map) map.get("pageParam");
        String taskId = (String) map.get("taskId");
        String entryId = (String) map.get("entryId");
        // The "url" value goes in as the first argument, followed by version, id, page parameters,
        // task id and entry id.
        bpmsControlUtils.doCopyFormData(url,  version,  id,  pageParam,  taskId,  entryId);
        return responseMsg;
    }
    /**
     * 新增业务数据
     * 
     * @param map
     *            包含业务ID(id)、流程定义ID(defineId)、表单ID(formId)、用户、部门、组织、语言、页面参数及表数据
     * 
     * @throws Exception
     */
    @POST
    @Path("/addBpm/v1")
    @Produces(MediaType.APPLICATION_JSON + ";charset=UTF-8")
    @Consumes(MediaType.APPLICATION_JSON + ";charset=UTF-8")
    public ResponseMsg<Map<String, Object>> addBpm(Map<String, Object> map) throws Exception {
        // The body's "id" key becomes comId and "formId" becomes formInfoId.
        ResponseMsg<Map<String, Object>> responseMsg = new ResponseMsg<Map<String, Object>>();
        String comId = (String) map.get("id");
        String defineId = (String) map.get("defineId");
        String formInfoId = (String) map.get("formId");
        String userId = (String) map.get("userId");
        String deptId = (String) map.get("deptId");
        String orgId = (String) map.get("orgId");
        String langcode = (String) map.get("langcode");
        Map pageParams = (Map) map.get("pageParams");
        Map tableDataMap = (Map) map.get("tableDataMap");
        // The form id is passed before defineId, although defineId is read first above.
        responseMsg.setResponseBody(bpmsControlUtils.addBpm(comId,  formInfoId,  defineId,  userId,  deptId,  orgId,  langcode,  pageParams,  tableDataMap));
        return responseMsg;
    }
    
    /**
     * 修改业务数据
     * 
     * @param map
     *            包含业务ID(id)、表单ID(formId)、组织、语言、页面参数及表数据
     * 
     * @throws Exception
     */
    @POST
    @Path("/saveBpm/v1")
    @Produces(MediaType.APPLICATION_JSON + ";charset=UTF-8")
    @Consumes(MediaType.APPLICATION_JSON + ";charset=UTF-8")
    public ResponseMsg<Map<String, Object>> saveBpm(Map<String, Object> map) throws Exception {
        // Reads a subset of addBpm's keys: no definition id, user id or department id.
        ResponseMsg<Map<String, Object>> responseMsg = new ResponseMsg<Map<String, Object>>();
        String comId = (String) map.get("id");
        String formInfoId = (String) map.get("formId");
        String orgId = (String) map.get("orgId");
        String langcode = (String) map.get("langcode");
        Map pageParams = (Map) map.get("pageParams");
        Map tableDataMap = (Map) map.get("tableDataMap");
        // The helper's result map becomes the response body, as in addBpm.
        responseMsg.setResponseBody(bpmsControlUtils.saveBpm(comId,  formInfoId,  orgId,  langcode,  pageParams,  tableDataMap));
        return responseMsg;
    }
    
    /**
     * 获取数据字典数据
     * @param paramMap 查询参数(sql、mapParam、keyWord、数据源、字典编码、用户、部门、语言)
     * @return 数据字典数据
     *  
     */
    @POST
    @Path("/getDicData/v1")
    @Produces(MediaType.APPLICATION_JSON + ";charset=UTF-8")
    @Consumes(MediaType.APPLICATION_JSON + ";charset=UTF-8")
    @RequestMapping(value = "/getDicData/v1", method = RequestMethod.POST)
    @ApiOperation(value = "获取数据字典数据", notes = "获取数据字典数据")
    public ResponseMsg<List<Map<String, Object>>> getData(Map paramMap) throws Exception {
        // The Java name overloads getData(TableData); the two are told apart by parameter type and
        // by their different paths.
        ResponseMsg<List<Map<String, Object>>> responseMsg = new ResponseMsg<List<Map<String, Object>>>();
        String sql = (String) paramMap.get("sql");
        // The SQL arrives URL-encoded, so "+" becomes a space and "%25" becomes "%". If "sql" is
        // missing, decode throws a NullPointerException.
        sql = URLDecoder.decode(sql,"UTF-8");
        String mapParam = (String) paramMap.get("mapParam");
        String keyWord = (String) paramMap.get("keyWord");
        String dataCombox = (String) paramMap.get("dataCombox");
        String dataComboxType = (String) paramMap.get("dataComboxType");
        String dicUniqueCode = (String) paramMap.get("dicUniqueCode");
        
        String userId = (String) paramMap.get("userId");
        String deptId = (String) paramMap.get("deptId");
        String languageCode = (String) paramMap.get("languageCode");
        Map<String, Object> searchParams = new HashMap<String,Object>();
        StringBuffer condition=new StringBuffer();
        // The keyword filter is built only for a non-empty keyWord. In that case mapParam must
        // hold a JSON array of column descriptors, or readValue fails.
        if(StringUtils.isNotEmpty(keyWord)){
            ObjectMapper mapper = new ObjectMapper();
            ArrayNode ja = mapper.readValue(mapParam,ArrayNode.class);
            // 关键字作为绑定变量传入，不拼进 like 条件
            searchParams.put("keyWord", "%" + keyWord + "%");
            // Each array element is cast to ObjectNode, so a non-object element throws a
            // ClassCastException. A missing "filter" reads as false through path().asBoolean().
            for(Iterator iterator = ja.iterator();iterator.hasNext();){
                ObjectNode jo = (ObjectNode)iterator.next();
                Boolean filter = jo.path("filter").asBoolean();
                if(filter){
                    // The column name is inserted into the SQL text, so it must match
                    // EformCommonUtils.SQL_NAME. A mismatch aborts the whole request.
                    if(jo.get("name") != null && !jo.get("name").asText().matches(EformCommonUtils.SQL_NAME))
                        throw new IllegalArgumentException("字典过滤字段名不合法：" + jo.get("name").asText());
                    // toString() on a text node keeps its JSON quotes, which replaceAll strips.
                    // For example, {"name":"dic_name","filter":true} appends: dic_name like
                    // #{bean.keyWord} or
                    if(jo.get("name") != null)
                        condition.append(jo.get("name").toString().replaceAll("\"", "")+ " like #{bean.keyWord} or ");
                }
            }
        }
        
        // Dropping the last three characters removes the trailing "or " and keeps the space before
        // it. With columns a and b the query becomes: select * from (<sql>) t where 1=1 and (a
        // like #{bean.keyWord} or b like #{bean.keyWord} ). If no column is flagged, the SQL is
        // left unchanged, but keyWord is still set.
        if(condition.length()>0){
            sql="select * from ("+sql+")  t where 1=1 and ("+condition.substring(0, condition.length()-3)+")";
        }
        
        // The data source switches only when a type is given and is not "-1". The value passed is
        // dataCombox, not the type.
        if(StringUtils.isNotEmpty(dataComboxType) && !dataComboxType.equals("-1")){
            //选择需要访问的数据源
            Dbs.setDbType(dataCombox);
        }
        
        //对sql中的系统变量进行替换，否则可能无结果返回
        HashMap<String, Object> paramMaps = new HashMap<String, Object>();
        // A missing user, department or language value is stored as null under its key. The rule
        // engine receives it as null.
        paramMaps.put("_userId", userId);
        paramMaps.put("_deptId", deptId);
        paramMaps.put("_languageCode", languageCode);
        // Substitution runs after the keyword wrapping, so variables in both the inner SQL and the
        // wrapper are replaced.
        sql = ExpressionParserAPI.executeRule(sql, paramMaps);
        // The rewritten SQL and the keyword pattern travel together in searchParams, and the
        // service also receives dicUniqueCode.
        searchParams.put("sql", sql);
        List<Map<String, Object>> result = dictionaryService.searchDictionary(searchParams, dicUniqueCode);
        // SimpleDateFormat is not thread-safe, so one instance is created for each call instead of
        // being shared.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        // Rows are converted in place. Each put only replaces the value of a key already present,
        // so the key set being iterated keeps the same members.
        for (Map<String, Object> resultMap : result) {
            Set<String> keySet = resultMap.keySet();
            for (String resultKey : keySet) {
                Object resultValue = resultMap.get(resultKey);
                // Only the date part is kept, and the time of day is dropped.
                if (resultValue instanceof Timestamp) {
                	//时间类型转换为 yyyy-MM-dd
                    resultMap.put(resultKey, df.format(resultValue));
                }
                // Binary values are not sent to the client; each becomes an empty string.
                if (resultValue instanceof Blob) {
                	//二进制类型置空
                    resultMap.put(resultKey, "");
                }
                // Large text values are read fully into a String through
                // EformCommonUtils.ClobToString.
                if (resultValue instanceof Clob) {
                    resultMap.put(resultKey, EformCommonUtils.ClobToString((Clob) resultValue));
                }
            }
        }
        // The list returned is the service's own list, with values converted in place.
        responseMsg.setResponseBody(result);
        return responseMsg;
    }
}

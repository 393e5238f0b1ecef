/*
 * Reads, deletes, copies and saves e-form records spread over a main table and its configured
 * sub-tables, and links them to BPM process instances. Most methods load the form info, the
 * versioned tab form and the main table from BpmsCacheUtils, parse the tab form's UTF-8 XML into
 * per-table attributes, and hand the SQL work to IEformClientDBExecutorService. Calls aimed at one
 * table are wrapped in Dbs.setDbType and Dbs.clear to select that table's data source. Submitted
 * values use keys like "COL-db-tableKey" and are grouped per table, with unsuffixed keys going to
 * "main". addBpm and saveBpm call saveEForm, which calls forSaveForm, and then start a process or
 * update its variables.
 */
package ixrano.platform6.eformclient.utils;

import ixrano.platform6.api.eform.dto.EformDomAttr;
import ixrano.platform6.api.sysautocode.SysAutoCodeAPI;
import ixrano.platform6.api.sysuser.SysOrgAPI;
import ixrano.platform6.api.sysuser.dto.SysUser;
import ixrano.platform6.bpmclient.bpm.service.BpmOperateService;
import ixrano.platform6.bpmreform.bpmbusiness.dto.StartResultBean;
import ixrano.platform6.bpmreform.bpmbusiness.service.BusinessService;
import ixrano.platform6.commons.utils.ComUtil;
import ixrano.platform6.commons.utils.JsonHelper;
import ixrano.platform6.core.component.GrantMethod;
import ixrano.platform6.core.dao.dynamicdatasource.Dbs;
import ixrano.platform6.core.mybatis.pagehelper.Page;
import ixrano.platform6.core.properties.PlatformConstant;
import ixrano.platform6.core.rest.client.RestClientConfig;
import ixrano.platform6.core.rest.msg.PageParameter;
import ixrano.platform6.core.rest.msg.QueryReqBean;
import ixrano.platform6.core.rest.msg.QueryRespBean;
import ixrano.platform6.core.shiroSecurity.contextThread.ContextCommonHolder;
import ixrano.platform6.db.dbtabletype.dto.DbTable;
import ixrano.platform6.db.utils.DbControlUtil;
import ixrano.platform6.eform.dto.EformCustomButton;
import ixrano.platform6.eform.dto.EformTabForm;
import ixrano.platform6.eform.dto.EformTableRelation;
import ixrano.platform6.eform.vo.DbParameterVO;
import ixrano.platform6.eformbpms.dto.EformFlowCopy;
import ixrano.platform6.eformbpms.dto.EformFormInfo;
import ixrano.platform6.eformbpms.dto.TableData;
import ixrano.platform6.eformbpms.utils.BpmsCacheUtils;
import ixrano.platform6.eformbpms.utils.BpmsEditorUtils;
import ixrano.platform6.eformbpms.utils.EformCommonUtils;
import ixrano.platform6.eformbpms.vo.TableDataEntity;
import ixrano.platform6.eformclient.annotation.GrantEformCom;
import ixrano.platform6.eformclient.service.EformFlowCopyService;
import ixrano.platform6.eformclient.service.IEformClientDBExecutorService;
import ixrano.platform6.modules.system.sysfileupload.service.SwfUploadService;

import java.sql.Blob;
import java.sql.Clob;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import oracle.sql.TIMESTAMP;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Spring component whose instance state is just the injected collaborators and the logger, so
 * per-call data travels in parameters and returned maps. Several methods also write into the maps
 * their callers pass in.
 */
@Component
@GrantEformCom
public class BpmsClientControlUtils {
    /**
     * Used by saveEForm, which logs when a photo value cannot be read from the request context.
     */
    static Logger logger = LoggerFactory.getLogger(BpmsClientControlUtils.class);

    /**
     * Source of form info, versioned tab forms, table definitions, column attributes and table
     * relations, all looked up by id.
     */
    @Autowired
    private BpmsCacheUtils bpmsCacheUtils;
    /**
     * Runs the SQL for every read, insert, update, delete, uniqueness check and paged search in
     * this class.
     */
    @Autowired
    private IEformClientDBExecutorService service;
    @Autowired
    private SysAutoCodeAPI sysAutoCodeAPI;
    @Autowired
    private SwfUploadService swfUploadService;
    @Autowired
    private BpmsEditorUtils editorUtils;
    @Autowired
    private DbControlUtil dbUtil;
    @Autowired
    private SysOrgAPI sysOrgAPI;
    /**
     * Stores and queries the copy snapshots that doCopyFormData writes and getCopyData reads back.
     */
    @Autowired
    EformFlowCopyService eformFlowCopyService;
    /**
     * Starts process instances, finds the instance linked to a business id, and deletes an
     * instance with its dependents when a save has to be undone.
     */
    @Autowired
    private BpmOperateService bpmOperateService;
    @Autowired
    private BusinessService businessService;

    /**
     * Deletes the row whose primary key equals id, then removes the auto-code values and
     * attachments keyed by the same id. The primary key column name comes from dbUtil for the
     * table id. When deleteClass is empty the button stays null, so no custom delete event class
     * is passed to the service.
     */
    @GrantMethod
    public void deleteData(DbTable table, String id, String deleteClass) throws Exception {
        EformCustomButton button = null;
        String pk = dbUtil.getPk(table.getId());
        if (StringUtils.isNotEmpty(deleteClass)) {
            button = new EformCustomButton();
            button.setEventClass(deleteClass);
        }

        // The delete runs on the table's own data source. The auto-code and attachment cleanup
        // below runs after Dbs.clear, outside that selection.
        Dbs.setDbType(table.getDataSourceId());
        service.deleteBpms(table, id, button, pk);
        Dbs.clear();
        //删除自动编码值和附件
        sysAutoCodeAPI.deleteAutoCodeValueByBusinessId(id);
        swfUploadService.deleteAttachByFormId(id);

    }
    /**
     * Deletes one form record from every table in the form layout, in the order getAllTableAttr
     * returns them. Each deleted row is stored in pageParam under its table key and merged into
     * pageParam["formData"], so a later table's delete parameters can refer to values from rows
     * deleted before it. urlParam must be non-null because id is written into it. An empty version
     * falls back to the form's current version.
     */
    public void deleteFormData(String tablename, String id,String formInfoId, Map<String, String> urlParam, String version) throws Exception {
        EformFormInfo formInfo = bpmsCacheUtils.getFormInfoByFormId(formInfoId);
        if (StringUtils.isEmpty(version)) {
            version = formInfo.getCurrentVersion();
        }
        EformTabForm restEformTabForm = bpmsCacheUtils.getRestEformTabForm(formInfoId, version);
        // The form info's data source id is used as a table id here, giving the main table
        // definition that backs the form.
        DbTable ct = bpmsCacheUtils.getTablesBytableId(formInfo.getDataSourceId());

        // Context for EformCommonUtils.parseDeleteParameter; it starts with the main table's data
        // source, name and id and gains one entry per processed table plus "formData".
        Map pageParam = new HashMap<>();
        pageParam.put("dataSourceId", ct.getDataSourceId());
        pageParam.put("id", id);
        pageParam.put("tableName",ct.getTableName());
        pageParam.put("urlParam",urlParam);
        // Writes id into the caller's urlParam, so the caller sees this change after the method
        // returns.
        urlParam.put("id",id);
        if(urlParam.containsKey("entryId")){
            pageParam.put("entryId",urlParam.get("entryId"));
        }

        byte[] formContent = restEformTabForm.getFormContent();
        String content = new String(formContent,"UTF-8");
        // Each entry's key is "main" or a sub-table key, and its value is that table's attribute
        // map (datatype, isdelete, dbid and optionally paralist).
        List<Map.Entry<String,Object>> allTableAttr = editorUtils.getAllTableAttr(editorUtils.StringToDocument(content));


        for (Map.Entry<String, Object> entry : allTableAttr) {
            Map<String,Object> entity = new HashMap<>();
            Map<String,Object> tempForNow = new HashMap<>();
            Map tableattr = (Map) entry.getValue();
            //datatype为1且未设置isdelete的表不删除
            if( "1".equals(tableattr.get("datatype")) && !"Y".equals(tableattr.get("isdelete")))
                continue;


            DbTable cs = new DbTable();
            //主表取表单数据源对应的表，其他表按dbid获取
            if(entry.getKey().equals("main")){
                cs = ct;
            } else{
                cs = bpmsCacheUtils.getTablesBytableId((String)tableattr.get("dbid"));
            }
            String pk = dbUtil.getPk(cs.getId());
            //删除时按照有无删除的条件分两步进行
            //1.有参数则先按参数查询，再删除
            if(tableattr.containsKey("paralist")){
                // paralist is a JSON array describing the query conditions; parseDeleteParameter
                // turns it into a column-to-value map using pageParam.
                String paraString = (String) tableattr.get("paralist");
                List<Map<String, Object>> paralist = JsonHelper.getInstance().readValue(paraString, List.class);
                Map parameter = EformCommonUtils.parseDeleteParameter(paralist, pageParam);//根据参数获取删除的值

                Dbs.setDbType(cs.getDataSourceId());
                List<Map<String, Object>> selectList = service.selectList(cs.getTableName(), parameter);
                Dbs.clear();
                if (null != selectList && selectList.size() > 0) {
                    // Only the first matching row is deleted, by its primary key; any further
                    // matches are left in the table.
                    entity = selectList.get(0);
                    if(entry.getKey().equals("main")){
                        // For the main table, id is replaced by the primary key of the row found.
                        // Later tables that have no paralist are then looked up by this id, and
                        // the final auto-code and attachment cleanup also uses it.
                        id = (String)entity.get(pk);
                        tempForNow.putAll(entity);
                    }else{
                        // Sub-table columns are renamed with the "-db-" suffix used by submitted
                        // form data, so they cannot clash with main-table columns in formData.
                        // Example: column NAME of table "t1" becomes "NAME-db-t1".
                        Map<String, Object> new_map = new HashMap<>();
                        for (String key : entity.keySet()) {
                            new_map.put(key+"-db-"+entry.getKey(),entity.get(key));
                        }
                        tempForNow.putAll(new_map);
                    }
                    Dbs.setDbType(cs.getDataSourceId());
                    service.deleteBpms(cs, (String) entity.get(pk), null, pk);
                    Dbs.clear();
                }else {
                    // A null entity is recorded under this table's key when no row matched, so
                    // later parameter parsing sees the table as empty.
                    entity=null;
                }
            }else {
                //2.没设置删除参数，直接按id删除
                Dbs.setDbType(cs.getDataSourceId());
                // Uses the current id, which may already have been replaced by the main-table
                // lookup. The delete happens only when the row exists and holds the primary key
                // column.
                entity=service.getByPK(cs.getTableName(),id,pk);
                if (null!=entity && entity.containsKey(pk)) {
                    service.deleteBpms(cs, (String) entity.get(pk), null, pk);
                }
                Dbs.clear();
                if (null != entity) {
                    tempForNow.putAll(entity);
                }
            }
            // Runs for every processed table, so pageParam gets an entry for each one, possibly
            // null, and formData accumulates the values of every deleted row.
            pageParam.put(entry.getKey(),entity);
            if (pageParam.containsKey("formData")) {
                Map map = (Map) pageParam.get("formData");
                map.putAll(tempForNow);
            } else {
                pageParam.put("formData", tempForNow);
            }
        }
        //删除自动编码值和附件
        sysAutoCodeAPI.deleteAutoCodeValueByBusinessId(id);
        swfUploadService.deleteAttachByFormId(id);

    }
    /**
     * Passes every argument straight to the executor service; no data source is selected here.
     */
    public List<String> getAllSubNodeIdList(DbTable table, String idCol, String pCol, String parentId, String orgIdentity, boolean hasOrgCol, String dataFilterSql, Map<String, Object> bean, int level) {
        return service.getAllSubNodeIdList(table,idCol,pCol,parentId,orgIdentity,hasOrgCol,dataFilterSql,bean,level);
    }
    /**
     * 添加数据 List<TableData>
     *
     * @param tableData
     */
    public void addDataList(List<TableData> tableData) {
        // A null or empty list does nothing. Each row is inserted by its own service call and the
        // returned counts are not collected.
        if (tableData != null && tableData.size() > 0) {
            for (TableData data : tableData) {
                service.formInsertData(data);
            }
        }
    }

    /**
     * 添加数据
     *
     * @param tableData
     */
    public int addData(TableData tableData) {
        return service.formInsertData(tableData);
    }

    /**
     * 删除数据
     *
     * @param tableData
     */
    public int deleteData(TableData tableData) {
        // Like addData and updateData, this returns the service's count unchanged and selects no
        // data source, so the calls run on whatever data source is current.
        return service.formDeleteData(tableData);
    }

    /**
     * 更新数据
     *
     * @param tableData
     */
    public int updateData(TableData tableData) {
        return service.formUpdateData(tableData);
    }

    /**
     * 查询单条数据
     *
     * @param tableData
     */
    public Map<String, Object> getData(TableData tableData) {
        // The row map is converted in place by transMap before it is returned; a null result
        // passes through unchanged.
        Map<String, Object> map = service.getData(tableData);
        transMap(map);
        return map;
    }

    /**
     * 查询多条数据
     * @param tableData
     */
    public List<Map<String, Object>> getDataList(TableData tableData) {
        List<Map<String, Object>> data = service.getDataList(tableData);
        // The service must return a list, not null. Each row is converted in place, so the list
        // returned is the same one the service produced.
        for (Map<String, Object> map : data) {
            transMap(map);
        }
        return data;
    }

    /**
     * 根据表单id获取从表数据，并补充用户、部门信息
     *
     * @param tableData
     */
    public List<Map<String, Object>> getSubDataListByFormId(TableData tableData,String formId,String version) throws Exception {
        List<Map<String, Object>> data = service.getDataList(tableData);
        // The foreign key column is taken from the first column entry of tableData, so tableData
        // must carry at least one column. Its name, with the table name, selects the matching
        // sub-table definition in parseFormSysInfo.
        String fkColName = tableData.getTableColDataList().get(0).getColName();
        List<Map<String, Object>> resultMapListBack = new ArrayList<>();
        parseFormSysInfo(data,formId,version,tableData.getTableName(),fkColName,null,resultMapListBack);
        return resultMapListBack;
    }

    /**
     * Replaces LOB and Oracle TIMESTAMP values in place: Clob becomes a String, Blob a Base64
     * string, and TIMESTAMP the result of dateValue(). setValue is allowed while the entry set is
     * being iterated, unlike put or remove. When dateValue throws SQLException the original
     * TIMESTAMP stays in the map.
     */
    private void transMap(Map<String, Object> map) {
        if(map != null){
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                if (entry.getValue() instanceof Clob) {
                    entry.setValue(EformCommonUtils.ClobToString((Clob) (entry.getValue())));
                } else if (entry.getValue() instanceof Blob) {
                    entry.setValue(EformCommonUtils.convertBlobToBase64String((Blob) (entry.getValue())));
                } else if (entry.getValue() instanceof TIMESTAMP) {
                    TIMESTAMP time = (TIMESTAMP) entry.getValue();
                    try {
                        entry.setValue(time.dateValue());
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    }

    /**
     * 根据表单id获取表单数据
     * formId-formInfoId-表单id  version-版本号null自动获取当前版本
     */
    public Map<String, Object> getDataByFormId(String formId, String version, String id, Map pageParam) throws Exception {
        Map<String, Object> temp = new HashMap<>();
        Map<String, String> idMap = new HashMap<>();
        EformFormInfo formInfo = bpmsCacheUtils.getFormInfoByFormId(formId);
        if (StringUtils.isEmpty(version) || version.equals("null")) {
            version = formInfo.getCurrentVersion();
        }
        EformTabForm formTab = bpmsCacheUtils.getRestEformTabForm(formId, version);
        DbTable ct = bpmsCacheUtils.getTablesBytableId(formInfo.getDataSourceId());

        if (pageParam == null) {
            pageParam = new HashMap<>();
        }
        pageParam.put("dataSourceId", ct.getDataSourceId());
        pageParam.put("id", id);
        pageParam.put("tableName", ct.getTableName());

        service.getFormData(temp, idMap, id, ct, pageParam, formTab);
        return temp;
    }

    /**
     * 代办复制保存数据
     * <p>
     * url-保存的表单地址  version-版本号null自动获取当前版本  id-主键id  pageParam-相关参数
     * taskId-任务id  entryId-流程id
     */

    public void doCopyFormData(String url, String version, String id, Map pageParam, String taskId, String entryId) throws Exception {
        Map<String, Object> map = new HashMap<>();
        Map<String, Object> temp = new HashMap<>();
        Map<String, String> idMap = new HashMap<>();

        // The url must carry a formInfoId query parameter; the other query parameters, plus
        // taskId, entryId, id and the resolved version, become pageParam["urlParam"].
        Map<String, String> urlMap = EformCommonUtils.getUrlParaMap(url);
        String formInfoId = urlMap.get("formInfoId");
        EformFormInfo formInfo = bpmsCacheUtils.getFormInfoByFormId(formInfoId);
        if (StringUtils.isEmpty(version) || version.equals("null")) {
            version = formInfo.getCurrentVersion();
        }
        EformTabForm formTab = bpmsCacheUtils.getRestEformTabForm(formInfoId, version);
        DbTable ct = bpmsCacheUtils.getTablesBytableId(formInfo.getDataSourceId());

        if (pageParam == null) {
            pageParam = new HashMap<>();
        }
        urlMap.put("taskId", taskId);
        urlMap.put("entryId", entryId);
        urlMap.put("id", id);
        urlMap.put("version", version);
        pageParam.put("urlParam", urlMap);
        pageParam.put("dataSourceId", ct.getDataSourceId());
        pageParam.put("id", id);
        pageParam.put("tableName", ct.getTableName());


        service.getFormData(temp, idMap, id, ct, pageParam, formTab);

        String content = new String(formTab.getFormContent(), "UTF-8");
        List<Map<String, Object>> sublist = editorUtils.DocumentToSubtable(editorUtils.StringToDocument(content));
        Map<String, Object> subMap = new HashMap<>();
        for (Map<String, Object> sub : sublist) {
            String subTableName = (String) sub.get("subTableName");
            String fkColName = (String) sub.get("fkColName");
            // Column settings are keyed by colName for parseSubData's date formatting; entries
            // without colName are skipped, and a repeated colName keeps the last setting.
            Map<String, Map<String, String>> colMap = new HashMap<>();
            List<Map<String, String>> colList = JsonHelper.getInstance().readValue((String) sub.get("colList"), List.class);
            for (Map<String, String> col : colList) {
                if (col.containsKey("colName")) {
                    colMap.put(col.get("colName"), col);
                }
            }
            // Loads sub-table rows whose foreign key column equals the main id and cleans them for
            // JSON. subMap is keyed by sub-table name, so two definitions with the same table name
            // leave only the later rows.
            List<Map<String, Object>> subData = service.getListByFK(fkColName, subTableName, id);
            subData = parseSubData(subData, colMap);
            subMap.put(subTableName, subData);


        }
        //支持传递session信息
        Map<String, Object> session = getSessionParam();
        pageParam.put("session", session);
        pageParam.put("entryId", entryId);
        map.put("formdata", temp);
        map.put("subdata", subMap);
        map.put("idmap", idMap);
        // The stored bytes are this JSON text; getCopyData returns the record without parsing it.
        String datalob = JsonHelper.getInstance().writeValueAsString(map);

        EformFlowCopy eformFlowCopy = new EformFlowCopy();
        eformFlowCopy.setDataLob(datalob.getBytes("UTF-8"));
        eformFlowCopy.setEformFormId(formInfoId);
        eformFlowCopy.setEntryId(entryId);
        eformFlowCopy.setEformVersion(version);
        eformFlowCopy.setTaskId(taskId);
        eformFlowCopy.setBusinessId(id);

        eformFlowCopyService.insertEformFlowCopy(eformFlowCopy);

    }

    /**
     * 代办复制取数据
     * id-主键id  taskId-任务id
     */
    public EformFlowCopy getCopyData(String id, String taskId) {
        EformFlowCopy para = new EformFlowCopy();
        para.setBusinessId(id);
        para.setTaskId(taskId);
        List<EformFlowCopy> list = eformFlowCopyService.selectRestMethodList(para);
        if (list != null && list.size() > 0) {
            return list.get(0);
        } else {
            return null;
        }
    }

    /**
     * 处理从表数据：Clob转字符串，去掉Blob列，日期按列设置格式化
     * @param colMap 列名对应的列设置
     * @return
     */
    private List<Map<String, Object>> parseSubData(List<Map<String, Object>> subData, Map<String, Map<String, String>> colMap) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        for (Map<String, Object> sub : subData) {
            Iterator<Map.Entry<String, Object>> entryIterator = sub.entrySet().iterator();
            while (entryIterator.hasNext()) {
                Map.Entry<String, Object> entry = entryIterator.next();
                Object mapValue = entry.getValue();
                if (mapValue instanceof Clob) {
                    entry.setValue(EformCommonUtils.ClobToString((Clob) mapValue));
                } else if (mapValue instanceof Blob) {
                    entryIterator.remove();
                } else if (mapValue instanceof Timestamp) {
                    if (colMap.containsKey(entry.getKey())) {
                        Map<String, String> col = colMap.get(entry.getKey());
                        // A configured column must carry attribute03, since equals is called on it
                        // directly.
                        if (col.get("attribute03").equals("2")) {
                            entry.setValue(sdf.format((Timestamp) mapValue));
                        } else if (col.get("attribute03").equals("1")) {
                            entry.setValue(sdf1.format((Timestamp) mapValue));
                        }
                    }
                }
            }
        }
        return subData;
    }

    /**
     * 根据从表获取的数据，补充部门,用户
     */
    public void parseFormSysInfo(List<Map<String, Object>> inputMapList, String formInfoId, String version,
                                 String subTableName, String fkColName, Map pageParams, List<Map<String, Object>> outputMapList) throws Exception {
        EformTabForm restEformTabForm = bpmsCacheUtils.getRestEformTabForm(formInfoId, version);
        String content = new String(restEformTabForm.getFormContent(), "UTF-8");

        List<Map<String, Object>> documentToSubtable = editorUtils.DocumentToSubtable(editorUtils.StringToDocument(content));
        List<Map<String, String>> colList = new ArrayList<>();
        for (Map<String, Object> tableMap : documentToSubtable) {
            String tablename = (String) tableMap.get("subTableName");
            String fk = (String) tableMap.get("fkColName");
            if (tablename.equals(subTableName) && fk.equals(fkColName)) {
                //该从表信息
                colList = JsonHelper.getInstance().readValue((String) tableMap.get("colList"), List.class);
                break;
            }
        }
        for (Map<String, Object> objectMap : inputMapList) {
            Map<String, String> idmap = new HashMap<>();
            idmap.put("colName", "ID");
            idmap.put("elementType", "text");
            colList.add(idmap);

            Map<String, String> orgmap = new HashMap<>();
            orgmap.put("colName", "ORG_IDENTITY");
            orgmap.put("elementType", "text");
            colList.add(orgmap);
            objectMap = service.getUserDeptResultBySubTable(objectMap, colList, pageParams);
            outputMapList.add(objectMap);
        }
    }

    /**
     * 获取页面session参数
     */
    private Map<String, Object> getSessionParam() {
        //支持传递session信息
        Map<String, Object> session = new HashMap<>();
        //当前机构
        String orgIndentity = (String) ContextCommonHolder.getAttribute("CURRENT_ORG_IDENTITY");
        session.put("orgIndentity", orgIndentity);
        String orgName = sysOrgAPI.getSysOrgNameBySysOrgId(orgIndentity, "zh_CN");
        session.put("orgName", orgName);
        //当前用户
        SysUser loginuser = (SysUser) ContextCommonHolder.getAttribute("CURRENT_LOGINUSER");
        session.put("user", loginuser);
        session.put("userId", loginuser.getId());
        //部门信息
        String deptName = (String) ContextCommonHolder.getAttribute("CURRENT_DEPT_TL");
        session.put("deptName", deptName);
        String deptId = (String) ContextCommonHolder.getAttribute("deptId");
        session.put("deptId", deptId);
        //用户名
        String userName = loginuser.getName();
        session.put("userName", userName);
        String loginName = loginuser.getLoginName();
        session.put("loginName", loginName);
        //appId
        session.put("appId", RestClientConfig.systemid);
        return session;
    }


    /**
     * Saves an existing record and, when a process instance is linked to comId, refreshes that
     * instance's variables. pageParams must be non-null because "version" is read from it. The
     * result map holds either "error" with a message, or "saveMap" and "idMap".
     */
    public Map<String, Object> saveBpm(String comId, String formInfoId, String orgId, String langcode, Map pageParams, Map tableDataMap) {
        Map<String, String> idMap = new HashMap<>();
        Map<String, Object> rs = new HashMap<>();
        try {
            EformFormInfo formInfoByFormId = bpmsCacheUtils.getFormInfoByFormId(formInfoId);
            EformTabForm tabForm = bpmsCacheUtils.getRestEformTabForm(formInfoId,(String) pageParams.get("version"));
            DbTable ct = bpmsCacheUtils.getTablesBytableId(formInfoByFormId.getDataSourceId());
            if (tableDataMap != null) {
                tableDataMap = EformCommonUtils.mapConvert(tableDataMap);
            }
             //保存表单数据
            Map<String, Map> saveMap  = saveEForm(tableDataMap,ct, comId,formInfoByFormId,langcode,pageParams,orgId);

            //前端后台均错误提示
            if(saveMap.get("msg") != null){
                // saveEForm reports a failed check as saveMap["msg"] = {"msg": text}; in that case
                // the process variables are not updated.
                rs.put("error",saveMap.get("msg").get("msg").toString());
                return rs;
            }
            rs.put("saveMap",saveMap);

            // Maps each saved table key to the primary key getIdMap finds in pageParams, then sets
            // "main" to comId whatever was found.
            idMap = getIdMap(saveMap, pageParams, dbUtil.getPk(ct.getId()));
            idMap.put("main", comId);

            //获取流程id
            String executionId = bpmOperateService.getInstanceIdByFormid(comId);

            if(executionId != null && !"".equals(executionId) ) {
                //更新流程变量
                Map<String, Object> outerTableVariabels = new HashMap<>();
                // Variables from tables other than main are also gathered in outerTableVariabels
                // and then applied over the main variables, so a sub-table value wins when both
                // use the same name. bpm_querystring is rebuilt from pageParams["urlParam"].
                Map<String, Object> variables = getBpmVariablesByColumns(ct.getId(), tabForm.getId(), saveMap, outerTableVariabels);
                variables.put("bpm_querystring", EformCommonUtils.getUrlParaString((Map)pageParams.get("urlParam")));
                variables.putAll(outerTableVariabels);
                businessService.setVariables(executionId, variables);
            }
        } catch (Exception e) {
            e.printStackTrace();
            rs.put("error",e.toString());
            return rs ;
        }
        rs.put("idMap",idMap);
        return rs;
    }



    /**
     * 流程赋值
     * @param comId 表单id
     * @param formInfoId 表单信息id
     * @param defineId 流程defineid
     * @param loginuserid 登录用户id
     * @param logindeptid 登录部门id
     * @param orgId
     * @param langcode
     * @param pageParams
     * @param tableDataMap
     * @return
     */
    public Map<String, Object> addBpm(String comId, String formInfoId, String defineId, String loginuserid, String logindeptid,String orgId,String langcode, Map pageParams, Map tableDataMap)
    {
        // Starts a process for a new form record, then saves the data. Variables are built from
        // the submitted values before anything is written, using the form's current version. If
        // saving throws or a unique check fails, the new process instance is deleted again. Other
        // failures come back as rs["error"]. On success rs holds "idMap", "saveMap" and "startResult".
        StartResultBean startResultBean = null;
        Map<String, String> idMap = new HashMap<>();
        Map<String, Object> rs = new HashMap<>();
        try {
            Map<String, Object> variables = new HashMap<>();
            //获取表单信息
            EformFormInfo formInfoByFormId = bpmsCacheUtils.getFormInfoByFormId(formInfoId);
            DbTable ct = bpmsCacheUtils.getTablesBytableId(formInfoByFormId.getDataSourceId());
            String msg = "success";
            EformTabForm restEformTabForm = bpmsCacheUtils.getRestEformTabForm(formInfoId, formInfoByFormId.getCurrentVersion());

            //解析xml
            String content = new String(restEformTabForm.getFormContent(), "UTF-8");
            List<Map.Entry<String, Object>> allTableAttr = editorUtils.getAllTableAttr(editorUtils.StringToDocument(content));
            if (allTableAttr == null) {
                throw new RuntimeException("获取对应存储信息失败！");
            }
            Map<String, Map> saveMap1 = new HashMap<>();
            // Groups the submitted values by table key, in the same way saveEForm does, so the
            // variables can be computed before anything is saved. Example: "AMOUNT-db-t2" goes to
            // saveMap1["t2"]["AMOUNT"] and "TITLE" goes to saveMap1["main"]["TITLE"].
            Iterator<Map.Entry<Object, Object>> it = tableDataMap.entrySet().iterator();
            while (it.hasNext())
            {
                Map.Entry<Object, Object> entry = it.next();
                String key = (String)entry.getKey();
                String tableDomId = "main";

                String[] split = key.split("-db-");
                //引用表单id，特殊处理
                if(key.contains("quoteform"))
                {
                    Map<String,Map> map = JsonHelper.getInstance().readValue((String)entry.getValue(),Map.class);
                    for (Map.Entry<String, Map> entryQuote : map.entrySet())
                    {
                        Map<String,Map> que = new HashMap<>();
                        que.put("main",entryQuote.getValue());
                        saveMap1.put("quoteform_"+entryQuote.getKey(),que);
                    }
                }
                if (split.length > 1)
                {
                    tableDomId = split[1];
                    key = split[0];
                }
                if (saveMap1.containsKey(tableDomId)) {
                    saveMap1.get(tableDomId).put(key, entry.getValue());
                } else {
                    Map map = new HashMap();
                    map.put(key, entry.getValue());
                    saveMap1.put(tableDomId, map);
                }
            }
            String pk = dbUtil.getPk(ct.getId());
            // Tags each grouped table with its table id. The submitted data must include at least
            // one main-table key, since saveMap1.get("main") is used without a check. If the main
            // values already carry the primary key, comId is replaced by it, so the process and
            // the save use that id.
            for (Map.Entry<String, Object> entry : allTableAttr) {
                String key = entry.getKey();
                if ("main".equals(key)) {
                    saveMap1.get(key).put("dbid",ct.getId());
                    if(saveMap1.get(key).containsKey(pk))
                        comId=(String) saveMap1.get(key).get(pk);
                } else {
                    Map<String, Object> tableattr = (Map<String, Object>) entry.getValue();
                    if (saveMap1.containsKey(key)) {
                        saveMap1.get(key).put("dbid",tableattr.get("dbid"));
                    }
                }
            }

            Map<String, Object> outerTableVariabels = new HashMap<>();
            // Variables are computed from the submitted values before saving, because the process
            // has to start before the data is written.
            variables = getBpmVariablesByColumns(ct.getId(), restEformTabForm.getId(), saveMap1, outerTableVariabels);
            //前台需要显示到流程表单，必须有个主键
            variables.put("id",comId);
            variables.put("BPM_EX_EFORM_VERSION",formInfoByFormId.getCurrentVersion());
            variables.putAll(outerTableVariabels);

            //准备流程变量完毕，开始开启流程
            String processInstanceId = bpmOperateService.startProcessInstanceById(defineId, formInfoByFormId.getFormCode(), loginuserid, logindeptid, variables);
            startResultBean = businessService.getStartResultBean(processInstanceId, comId, loginuserid);

            //流程之后保存业务数据
            try {
                if (pageParams == null) {
                    pageParams = new HashMap<>();
                }
                // Makes the new process instance id available as "entryId" to the save and to any
                // parameter parsing it does.
                pageParams.put("entryId", processInstanceId);
                Map<String, Map> saveMap = saveEForm(tableDataMap, ct, comId, formInfoByFormId, langcode, pageParams,orgId);
                //前端后台均错误提示
                if(saveMap.get("msg") != null){
                    bpmOperateService.deleteProcessInstanceCascade(processInstanceId);
                    rs.put("error",saveMap.get("msg").get("msg").toString());
                    return rs;
                }
                rs.put("saveMap",saveMap);
                idMap = getIdMap(saveMap,pageParams,pk);
                idMap.put("main", comId);
            } catch (Exception e) {
                e.printStackTrace();
                //如果保存表单异常则回滚流程
                String flowId = bpmOperateService.getInstanceIdByFormid(comId);
                bpmOperateService.deleteProcessInstanceCascade(flowId);

                rs.put("error",e.toString());
                return rs ;
            }
        }catch (Exception e){
            e.printStackTrace();
            rs.put("error",e.toString());
            return rs ;
        }
        rs.put("idMap",idMap);
        rs.put("startResult",startResultBean);
        return rs;
    }

    /**
     * 保存表单数据
     * formInfo
     * ct
     * id
     */
    public Map<String, Map> saveEForm(Map tableDataMap, DbTable ct, String id,EformFormInfo formInfo,
                                      String langcode,Map urlParam,String orgId) throws Exception {
        String formInfoId = formInfo.getId();
        EformTabForm restEformTabForm = bpmsCacheUtils.getRestEformTabForm(formInfoId,(String) urlParam.get("version"));
        String content = new String(restEformTabForm.getFormContent(),"UTF-8");
        List<Map.Entry<String,Object>> allTableAttr = editorUtils.getAllTableAttr(editorUtils.StringToDocument(content));
        if(allTableAttr == null){
            throw new RuntimeException("获取对应存储信息失败！");
        }
        Map<String,String> idMap = new HashMap<>();
        // "idmap" is optional JSON mapping a table key to an existing row id; forSaveForm updates
        // those rows by id instead of looking them up.
        if(tableDataMap.containsKey("idmap") && StringUtils.isNotBlank((String)tableDataMap.get("idmap"))) {
            idMap = JsonHelper.getInstance().readValue((String) tableDataMap.get("idmap"),Map.class);
        }
        urlParam.put("formData",tableDataMap);

        Map<String,Map> saveMap = new HashMap<>();
        Iterator<Map.Entry<Object, Object>> it = tableDataMap.entrySet().iterator();
        while(it.hasNext()){
            Map.Entry<Object, Object> entry = it.next();
            String key = (String)entry.getKey();

            //值以photo结尾的照片控件，从上下文取出已上传的图片数据替换，取不到则不保存该值
            if(entry.getValue().toString().endsWith("photo"))
            {
                try {
                    if(ContextCommonHolder.getAttribute("valueholder_photo_"+id+"_"+entry.getValue().toString()) != null){
                        Map<String,byte[]> valueHolderHeader = (Map<String,byte[]>) ContextCommonHolder.getAttribute("valueholder_photo_"+id+"_"+entry.getValue().toString());
                        if(valueHolderHeader != null)
                        {
                            byte[] photo = valueHolderHeader.get(id+"_"+entry.getValue().toString());
                            if(photo !=null)
                            {
                                entry.setValue(photo);
                            }
                        }
                    }
                    else
                    {
                        entry.setValue(null);
                        it.remove();
                        continue;
                    }
                }catch(NullPointerException ex){
                    logger.error("保存图片失败，如果原因是服务调用没session信息,属于正常异常！");
                }
            }

            // Splits "COL-db-tableKey" into column and table key; keys without the suffix belong
            // to "main". Example: "NAME-db-t1" is stored as saveMap["t1"]["NAME"].
            String dbid = "main";
            String[] split = key.split("-db-");
            if(split.length > 1){
                dbid = split[1];
                key = split[0];
            }
            if(saveMap.containsKey(dbid)){
                saveMap.get(dbid).put(key,entry.getValue());
            }else{
                Map map = new HashMap<>();
                map.put(key,entry.getValue());
                saveMap.put(dbid,map);
            }
        }

        // forSaveForm returns an empty string when every table saved, or the message from the
        // first failed uniqueness check.
        String msg = forSaveForm(allTableAttr,ct,id,saveMap,formInfo,urlParam,orgId,langcode,idMap,restEformTabForm.getId());
        if(!"".equals(msg) && msg != null){
            Map map = new HashMap<>();
            map.put("msg",msg);
            saveMap.put("msg",map);
        }
        //单独处理引用表单
        if(tableDataMap.containsKey("quoteform") && StringUtils.isNotBlank((String)tableDataMap.get("quoteform"))) {
            Map<String, Map> ssd = JsonHelper.getInstance().readValue((String) tableDataMap.get("quoteform"), Map.class);
            for (Map.Entry<String, Map> entry : ssd.entrySet()) {
                String formId = entry.getKey();
                Map quoteform = entry.getValue();
                //引用表单的fk传主表id
                String fk = (String) quoteform.get("fk");
                String quoteformId = ComUtil.getId();
                EformFormInfo formInfoByFormId = bpmsCacheUtils.getFormInfoByFormId(formId);
                DbTable cts = bpmsCacheUtils.getTablesBytableId(formInfoByFormId.getDataSourceId());
                Map<String, Object> entity = new HashMap<>();
                Map saveData=new HashMap();
                // With paralist, parseParameter builds the lookup conditions from urlParam and
                // fills saveData, which is merged into the referenced form's values. Without it,
                // the lookup is the fk column typed as VARCHAR with the main id. Example: fk
                // "MAIN_ID" and id "A1" give {MAIN_ID: {VARCHAR: "A1"}} and set
                // quoteform["MAIN_ID"] = "A1".
                if (quoteform.containsKey("paralist")) {
                    String paraString = (String) quoteform.get("paralist");
                    List<Map<String, Object>> paralist = JsonHelper.getInstance().readValue(paraString, List.class);
                    entity = EformCommonUtils.parseParameter(paralist, urlParam,saveData);
                    quoteform.putAll(saveData);
                }else{
                    //如果未配属性，传fk-id
                    Map<String,Object> fkValue = new HashMap<>();
                    fkValue.put("VARCHAR",id);
                    entity.put(fk,fkValue);
                    quoteform.put(fk,id);
                }
                //根据属性查询是否已存在数据，存在取第一个id，不存在插入数据
                Dbs.setDbType(cts.getDataSourceId());
                List<Map<String, Object>> selectList = service.selectList(cts.getTableName(), entity);
                Dbs.clear();
                if (null != selectList && selectList.size() > 0) {
                    entity = selectList.get(0);
                    String pk = dbUtil.getPk(cts.getId());
                    quoteformId = (String) entity.get(pk);
                }
                // These keys overwrite the caller's urlParam entries and remain after the method
                // returns. The recursive call reads "version" from it, so the referenced form is
                // saved with its current version.
                urlParam.put("dataSourceId",cts.getDataSourceId());
                urlParam.put("mainTableId",cts.getId());
                urlParam.put("tableName",cts.getTableName());
                urlParam.put("id",quoteformId);
                urlParam.put("version",formInfoByFormId.getCurrentVersion());

                //保存接口，插入或者更新
                Map<String, Map> quoteformIdMap = saveEForm(quoteform, cts, quoteformId, formInfoByFormId, langcode, urlParam, orgId);
                saveMap.put("quoteform_" + formId, quoteformIdMap);
            }
        }
        return saveMap;
    }

    /**
     * 保存表单各表数据
     * 所有从表与主表数据源相同时交由服务层整体保存，否则逐表保存
     * datatype为1的表只有设置了issave才保存
     */
    @Transactional(readOnly = false,propagation = Propagation.NOT_SUPPORTED)
    public String forSaveForm(List<Map.Entry<String,Object>> allTableAttr,DbTable ct,String id, Map<String, Map> saveMap,EformFormInfo formInfo,
                              Map urlParam,String orgId,String langcode,Map<String,String> idMap,String tabFormId) throws Exception {
        TableDataEntity dataMap = new TableDataEntity();
        String msg = "";
        //判断各表是否与主表同一数据源
        Boolean transactFlag = true;
        String maindatasouceId = ct.getDataSourceId();
        for (Map.Entry<String, Object> entry : allTableAttr) {
            if (entry.getKey().equals("main")) {
                continue;
            }
            Map entryValue = (Map) entry.getValue();
            DbTable subdb = bpmsCacheUtils.getTablesBytableId((String) entryValue.get("dbid"));
            if(!maindatasouceId.equals(subdb.getDataSourceId())){
                transactFlag = false;
                break;
            }
        }
        if(transactFlag){
            // Single data source: the service saves all tables together on it.
            Dbs.setDbType(maindatasouceId);
            msg = this.service.forSaveForm(allTableAttr, ct, id, saveMap, formInfo, urlParam, orgId, langcode, idMap,tabFormId);
            Dbs.clear();
            return msg;
        }else {
            for (Map.Entry<String, Object> entry : allTableAttr) {
                // The main table starts with the given id and each sub-table with a new generated
                // id. The id is then replaced by, in order of precedence, the id in idMap, the
                // primary key of a row matched by paralist, or a primary key present in the
                // submitted values. Example: with idMap {"t2": "B7"}, table t2 is loaded and saved
                // under B7.
                String businessId = new String(id);
                DbTable cs = new DbTable();
                Map saveData = saveMap.get(entry.getKey());//按key取该表的数据
                // Tables with no submitted values are skipped and keep their existing rows.
                if (saveData == null || saveData.size() == 0) {
                    continue;
                }
                //如果是主表
                if (entry.getKey().equals("main")) {
                    cs = ct;
                    saveData.put("dbid", ct.getId());//主表默认id
                } else {
                    Map entryValue = (Map) entry.getValue();
                    cs = bpmsCacheUtils.getTablesBytableId((String) entryValue.get("dbid"));
                    businessId = ComUtil.getId();
                    saveData.put("dbid", entryValue.get("dbid"));
                }
                if (cs == null || StringUtils.isEmpty(cs.getId())) {
                    continue;
                }
                Map tableattr = (Map) entry.getValue();
                //设置了不更新从表
                if ("1".equals(tableattr.get("datatype")) && !"Y".equals(tableattr.get("issave")))
                    continue;
                //数据中带主键时以其为业务id
                String pk = dbUtil.getPk(cs.getId());
                if (saveData.containsKey(pk)) {
                    businessId = (String) saveData.get(pk);
                }
                Map<String, Object> entity = new HashMap<>();
                // 1.idMap中已有该表的id，按id查询
                if (idMap.containsKey(entry.getKey())) {
                    Dbs.setDbType(cs.getDataSourceId());
                    // When no row exists for the idMap id, entity is null and the row is inserted
                    // under that id.
                    entity = service.getByPK(cs.getTableName(), idMap.get(entry.getKey()), pk);
                    Dbs.clear();
                    businessId = idMap.get(entry.getKey());
                } else if (tableattr.containsKey("paralist")) {
                    // 2.按设置的参数查询已有数据
                    String paraString = (String) tableattr.get("paralist");
                    List<Map<String, Object>> paralist = JsonHelper.getInstance().readValue(paraString, List.class);
                    Map parameter = EformCommonUtils.parseParameter(paralist, urlParam, saveData);
                    Dbs.setDbType(cs.getDataSourceId());
                    List<Map<String, Object>> selectList = service.selectList(cs.getTableName(), parameter);
                    Dbs.clear();
                    if (null != selectList && selectList.size() > 0) {
                        entity = selectList.get(0);
                        businessId = (String) entity.get(pk);
                    } else {
                        entity = null;
                    }
                } else {
                    // 3.根据业务id查询表中数据，无数据新建，有数据更新
                    Dbs.setDbType(cs.getDataSourceId());
                    entity = service.getByPK(cs.getTableName(), businessId, pk);
                    Dbs.clear();
                }

                // "subTableData" is JSON of editable sub-table rows keyed for the service; the
                // "{}" default parses to an empty map, which sends the table through the plain
                // uniqueness check.
                String subTable = "{}";
                if (saveData.containsKey("subTableData")) {
                    subTable = (String) saveData.get("subTableData");
                }
                //查到数据则更新，否则新增
                PlatformConstant.OpType type = PlatformConstant.OpType.insert;
                if (entity != null) {
                    type = PlatformConstant.OpType.update;
                }
                Map subTableMap = JsonHelper.getInstance().readValue(subTable, Map.class);
                //只有主表才可能有可以编辑的从表
                if (subTableMap != null && subTableMap.size() > 0 && entry.getKey().equals("main")) {
                    // Finds the child tables related to this main table in this tab form and sets
                    // each one's foreign key column name before it is passed to the service.
                    EformTableRelation para = new EformTableRelation();
                    para.setParentTableId(cs.getId());
                    para.setTargetId(tabFormId);
                    List<EformTableRelation> eformTableRelation = bpmsCacheUtils.getEformTableRelation(para);
                    List<DbTable> subtableList = new ArrayList<>();
                    for (EformTableRelation relation : eformTableRelation) {
                        DbTable eformTable = bpmsCacheUtils.getTablesBytableId(relation.getChildTableId());
                        eformTable.setFkColName(relation.getFkColName());
                        subtableList.add(eformTable);
                    }

                    //唯一性校验
                    Map unique = service.subTableUnique(cs, saveData, id, langcode, subtableList, subTableMap, tabFormId);
                    if ((Boolean) unique.get("flag") == false) {
                        msg = (String) unique.get("msg");
                        return msg;
                    }
                    dataMap = service.getDataEntityList(orgId, cs, saveData, entity, subtableList, subTableMap, langcode, type, formInfo, urlParam, entry.getKey(), tabFormId);

                } else {
                    //唯一性校验
                    Map unique = service.mainTableUnique(cs, saveData, id, tabFormId);
                    if ((Boolean) unique.get("flag") == false) {
                        msg = (String) unique.get("msg");
                        return msg;
                    }
                    dataMap = service.getDataEntityList(orgId, cs, saveData, entity, null, null, langcode, type, formInfo, urlParam, entry.getKey(), tabFormId);
                }
                // Writes on the data source that the built entity carries; an existing row is
                // updated, otherwise a new one is inserted under businessId.
                Dbs.setDbType(dataMap.getDatasourceId());
                if (entity != null) {
                    service.updateAllTableData(dataMap, businessId, orgId);
                } else {
                    service.insertAllTableData(dataMap, businessId, orgId);
                }
                Dbs.clear();
                // Puts the saved values into urlParam under the table key, so later tables'
                // paralist parsing can refer to rows saved before them. The order of allTableAttr
                // therefore matters.
                urlParam.put(entry.getKey(), dataMap.getData());
            }
        }
        return msg;
    }



    /**
     * 更新bpm流程变量获取
     */
    public Map<String, Object> getBpmVariablesByColumns(String tableId, String tabFormId,
                                                        Map<String,Map> saveMap,  Map<String,Object> outerTableVariabels) throws Exception {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        SimpleDateFormat sdfdate = new SimpleDateFormat("yyyy-MM-dd");

        Map<String,Object> param = new HashMap<>();
        for(Map.Entry<String,Map> entry : saveMap.entrySet()) {
            Map saveData = entry.getValue();
            String dbid = "";
            if (entry.getKey().startsWith("quoteform_")) {
                // Removes the 10-character "quoteform_" prefix to leave the referenced form's id.
                String quoteformId = entry.getKey().substring(10);
                EformTabForm tabForm = bpmsCacheUtils.getRestEformTabForm(quoteformId);
                if (tabForm != null) {
                    // The value of a quoteform entry is itself a map keyed by table key, which is
                    // why it can be passed as a saveMap.
                    param.putAll(getBpmVariablesByColumns(tabForm.getTableId(), tabForm.getId(),saveData, outerTableVariabels));
                }
            } else {
                if ("main".equals(entry.getKey())) {
                    dbid = new String(tableId);
                }else{
                    dbid =(String) saveData.get("dbid");
                }
                List<EformDomAttr> attrList = bpmsCacheUtils.getColAttrByTabFormId(tabFormId, dbid, entry.getKey());

                for (EformDomAttr item : attrList) {
                    //主表只取设置为流程变量的列
                    if (!"Y".equals(item.getBpmVar()) && "main".equals(entry.getKey())) {
                        continue;
                    }
                    String domId = org.springframework.util.StringUtils.isEmpty(item.getDomId()) ? item.getColName() : item.getDomId();
                    // Spring's StringUtils.isEmpty(Object) is true for null or "", so a blank
                    // value falls to the branch that sets the variable to null.
                    if (saveData.containsKey(item.getColName()) && !org.springframework.util.StringUtils.isEmpty(saveData.get(item.getColName()))) {
                        if ("VARCHAR2".equals(item.getColType())) {
                            param.put(domId, saveData.get(item.getColName()));
                            if(!"main".equals(entry.getKey())){
                                outerTableVariabels.put(domId, saveData.get(item.getColName()));
                            }
                        }
                        if ("NUMBER".equals(item.getColType())) {
                            // NUMBER values must arrive as numeric strings; "12.5" becomes the
                            // Double 12.5. Any other text throws NumberFormatException out of this
                            // method.
                            param.put(domId, Double.parseDouble((String) saveData.get(item.getColName())));
                            if(!"main".equals(entry.getKey())){
                                outerTableVariabels.put(domId, Double.parseDouble((String) saveData.get(item.getColName())));
                            }
                        }
                        // DATE columns must carry attribute03: "1" parses yyyy-MM-dd HH:mm and "2"
                        // parses yyyy-MM-dd. Any other code sets no variable for a filled date.
                        if ("DATE".equals(item.getColType())&& item.getAttribute03().equals("1")) {
                            param.put(domId, sdf.parse((String) saveData.get(item.getColName())));
                            if(!"main".equals(entry.getKey())){
                                outerTableVariabels.put(domId, sdf.parse((String) saveData.get(item.getColName())));
                            }
                        }
                        if ("DATE".equals(item.getColType()) && item.getAttribute03().equals("2")) {
                            param.put(domId, sdfdate.parse((String) saveData.get(item.getColName())));
                            if(!"main".equals(entry.getKey())){
                                outerTableVariabels.put(domId, sdfdate.parse((String) saveData.get(item.getColName())));
                            }
                        }
                        if ("CLOB".equals(item.getColType())) {
                            param.put(domId, saveData.get(item.getColName()));
                            if(!"main".equals(entry.getKey())){
                                outerTableVariabels.put(domId, saveData.get(item.getColName()));
                            }
                        }
                    } else {
                        // Blank or missing values of these four types become null variables, and
                        // also go into outerTableVariabels even for main, so a stale value on the
                        // process is cleared.
                        if ("VARCHAR2".equals(item.getColType())) {
                            param.put(domId, null);
                            outerTableVariabels.put(domId, null);
                        }
                        if ("NUMBER".equals(item.getColType())) {
                            param.put(domId, null);
                            outerTableVariabels.put(domId, null);
                        }
                        if ("DATE".equals(item.getColType())) {
                            param.put(domId, null);
                            outerTableVariabels.put(domId, null);
                        }
                        if ("CLOB".equals(item.getColType())) {
                            param.put(domId, null);
                            outerTableVariabels.put(domId, null);
                        }
                    }
                }
            }
        }
        return param;
    }

    /**
     * 业务数据保存成功后的主键map
     */
    public Map<String,String> getIdMap(Map<String,Map> saveMap,Map pageParams,String pk){
        Map<String,String> map = new HashMap<>();
        for(Map.Entry<String,Map> entry : saveMap.entrySet()){
            Map saveData1 = entry.getValue();
            String dbid = (String) saveData1.get("dbid");
            if(pageParams.containsKey(dbid)){
                Map saveData = (Map)pageParams.get(dbid);
                if(saveData.containsKey(pk)){
                    map.put(entry.getKey(),(String)saveData.get(pk));
                }
            }
        }
        return map;
    }

    /**
     * 分页查询列表
     * @param tableName
     * @param queryMap queryMap = {
     *                 "pageParameter":{"page": "1","rows": "10","totalPage": "1","totalCount":"10"},
     *                 "searchParams":[{"colName":"","colType":"","opt":"AND","value":""}]
     *                 }
     * @param whereSql 默认查询条件
     * @param orderBy 排序字段     "order by 排序字段 asc/desc"
     * @return
     * @throws Exception
     */
    public QueryRespBean<Map<String, Object>> searchByPage(String tableName, Map<String, Object> queryMap, String whereSql, String orderBy) throws Exception {
        QueryReqBean queryReqBean = new QueryReqBean();
        PageParameter pageParameter = new PageParameter();
        Map<String,Integer> pageMap = (Map<String,Integer>)queryMap.get("pageParameter");
        pageParameter.setRows(pageMap.get("rows"));
        pageParameter.setPage(pageMap.get("page"));
        pageParameter.setTotalPage(pageMap.get("totalPage"));
        pageParameter.setTotalCount(pageMap.get("totalCount"));
        queryReqBean.setPageParameter(pageParameter);
        List<Map<String,String>> searchList = (List<Map<String, String>>) queryMap.get("searchParams");
        List<DbParameterVO> param = new ArrayList<>();
        for(Map<String,String> searchMap : searchList){
            DbParameterVO d = new DbParameterVO();
            d.setColName(searchMap.get("colName"));
            d.setColType(searchMap.get("colType"));
            d.setOpt(searchMap.get("opt"));
            d.setValue(searchMap.get("value"));
            d.setPre(searchMap.get("pre"));
            d.setSuf(searchMap.get("suf"));
            param.add(d);
        }
        queryReqBean.setSearchParams(param);
        whereSql = whereSql.trim().isEmpty()?null:whereSql;

        QueryRespBean<Map<String, Object>> queryRespBean = service.searchByPage(tableName, queryReqBean,whereSql,orderBy);
        Page<Map<String, Object>> restPage = queryRespBean.getResult();
        List<Map<String, Object>> restList = restPage.getResult();
        // put is called only for keys already present, so the key set being iterated keeps its
        // size while Blob values become byte arrays and Clob values become strings.
        for(Map<String,Object> row : restList){
            for( String key : row.keySet()){
                Object value = row.get(key);
                if (value instanceof Blob) {
                    byte[] newValue = EformCommonUtils.BlobToBytes((Blob)value);
                    row.put(key,newValue);
                } else if (value instanceof Clob) {
                    String newValue = EformCommonUtils.ClobToString((Clob)value);
                    row.put(key,newValue);
                }
            }
        }
        return queryRespBean;
    }

    /**
     * Same conversion and result handling as searchByPage, except that each condition also carries
     * andFlag. andFlag is true only when its text is exactly "true"; absent, empty or any other
     * text gives false. The query is run by service.searchByPageOr.
     */
    public QueryRespBean<Map<String, Object>> searchByPageOr(String tableName, Map<String, Object> queryMap, String whereSql, String orderBy) throws Exception {
        QueryReqBean queryReqBean = new QueryReqBean();
        PageParameter pageParameter = new PageParameter();
        Map<String,Integer> pageMap = (Map<String,Integer>)queryMap.get("pageParameter");
        pageParameter.setRows(pageMap.get("rows"));
        pageParameter.setPage(pageMap.get("page"));
        pageParameter.setTotalPage(pageMap.get("totalPage"));
        pageParameter.setTotalCount(pageMap.get("totalCount"));
        queryReqBean.setPageParameter(pageParameter);
        List<Map<String,String>> searchList = (List<Map<String, String>>) queryMap.get("searchParams");
        List<DbParameterVO> param = new ArrayList<>();
        for(Map<String,String> searchMap : searchList){
            DbParameterVO d = new DbParameterVO();
            d.setColName(searchMap.get("colName"));
            d.setColType(searchMap.get("colType"));
            d.setOpt(searchMap.get("opt"));
            d.setValue(searchMap.get("value"));
            d.setPre(searchMap.get("pre"));
            d.setSuf(searchMap.get("suf"));
            boolean andFlag = false;
            if(StringUtils.isNotEmpty(searchMap.get("andFlag"))){
                if("true".equals(searchMap.get("andFlag"))){
                    andFlag = true;
                }
            }
            d.setAndFlag(andFlag);


            param.add(d);
        }
        queryReqBean.setSearchParams(param);
        whereSql = whereSql.trim().isEmpty()?null:whereSql;
        QueryRespBean<Map<String, Object>> queryRespBean = service.searchByPageOr(tableName, queryReqBean,whereSql,orderBy);
        Page<Map<String, Object>> restPage = queryRespBean.getResult();
        List<Map<String, Object>> restList = restPage.getResult();
        for(Map<String,Object> row : restList){
            for( String key : row.keySet()){
                Object value = row.get(key);
                if (value instanceof Blob) {
                    byte[] newValue = EformCommonUtils.BlobToBytes((Blob)value);
                    row.put(key,newValue);
                } else if (value instanceof Clob) {
                    String newValue = EformCommonUtils.ClobToString((Clob)value);
                    row.put(key,newValue);
                }
            }
        }
        return queryRespBean;
    }
    /**
     * Inserts the built entity through the service with the optional custom button and returns the
     * service's string result; no data source is selected here.
     */
    public String insertData(TableDataEntity dataMap, EformCustomButton eformCustomButton) {
        return this.service.insertData(dataMap,eformCustomButton);
    }
    /**
     * Updates the row with the given id through the service with the optional custom button; no
     * data source is selected here.
     */
    public String updateData(String id,TableDataEntity dataMap, EformCustomButton eformCustomButton) {
        return this.service.updateData(id,dataMap,eformCustomButton);
    }


    /**
     * 根据主键查询数据，不切换数据源
     * @param tableName
     * @param id
     * @param pk
     * @return
     */
    public Map<String,Object> getByPK(String tableName, String id, String pk) {
        return this.service.getByPK(tableName, id,pk);
    }



}

package ixrano.platform6.eformclient.service;

import ixrano.platform6.api.commonselect.ZTreeNode;
import ixrano.platform6.core.exception.DaoException;
import ixrano.platform6.core.properties.PlatformConstant;
import ixrano.platform6.core.rest.msg.LogBase;
import ixrano.platform6.core.rest.msg.QueryReqBean;
import ixrano.platform6.core.rest.msg.QueryRespBean;
import ixrano.platform6.db.dbtabletype.dto.DbTable;
import ixrano.platform6.eform.dto.EformCustomButton;
import ixrano.platform6.eform.dto.EformTabColumns;
import ixrano.platform6.eform.dto.EformTabForm;
import ixrano.platform6.eform.dto.EformTables;
import ixrano.platform6.eformbpms.dto.EformFormInfo;
import ixrano.platform6.eformbpms.dto.TableData;
import ixrano.platform6.eformbpms.vo.TableDataEntity;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.dom4j.DocumentException;

/**
 * Data access for forms and their tables. Methods differ in how they report failure: some declare
 * Exception, some DaoException, one a dom4j DocumentException, one IOException, and many none.
 */
public interface IEformClientDBExecutorService {


    Map<String, Object> get(String userId, String id);

    String delete(EformTables tableDto, String userId, LogBase logBase, String id, EformCustomButton o);

    /**
     * insert and update take both a param map and a second map, plus the custom button in use.
     */
    String insert(EformTables tableDto, Map<String, Object> param, LogBase logBase, String userId, EformCustomButton customButton, Map<String, Object> map)throws Exception;

    /**
     * updateData, insertData and the two AllTableData methods declare DaoException rather than
     * Exception.
     */
    String updateData(String userId, TableDataEntity tableData, EformCustomButton o) throws DaoException;

    String update(EformTables tableDto, String id, Map<String, Object> param, LogBase logBase, String userId, EformCustomButton customButton, Map<String, Object> map)throws Exception;

    List<Map<String, Object>> selectList(String userId, Map<String, Object> searchParams);

    String queryFieldValue(String params);

    /**
     * Three overloads that differ only in their trailing String arguments; all declare checked
     * Exception.
     */
    QueryRespBean<Map<String, Object>> searchByPage(String tableName, QueryReqBean queryReqBean)throws Exception;

    QueryRespBean<Map<String, Object>> searchByPage(String tableName, QueryReqBean queryReqBean, String s)throws Exception;

    QueryRespBean<Map<String, Object>> searchByPage(String tableName, QueryReqBean queryReqBean, String queryType,String pid)throws Exception;

    QueryRespBean<Map<String, Object>> searchByPageOr(String tableName, QueryReqBean queryReqBean, String byIdcard,String dateTimeColumn)throws Exception;
    /**
     * The second overload adds pageType; both need userId, flowId and formId.
     */
    QueryRespBean<Map<String, Object>> searchBpmByPage(String tableName, QueryReqBean queryReqBean, String userId, String flowId, String formId) throws Exception;
    QueryRespBean<Map<String, Object>> searchBpmByPage(String tableName, QueryReqBean queryReqBean, String userId, String flowId, String formId,String pageType) throws Exception;
    public String insertData(TableDataEntity tableData,EformCustomButton param) throws DaoException ;
    public void insertAllTableData(TableDataEntity tableData, String tabs, String beaninfo)  throws DaoException ;

    byte[] selectBLobCol(String string, String columnName, String dataId);

    List<Map<String, Object>> getListByFK(String id, String fk, String formId);

    int deleteByFK(String id, String fk, String formId);

    /**
     * unique is keyed by formId while uniqueDate is keyed by pid; both return an int.
     */
    int unique(String tableName, String colName, String value, String formId);

    int uniqueDate(String tableName,String colName,String value,String pid);

    public String getCustomValue(String valueCol,String tabId);

    /**
     * copyTable, allowNull, transData, antiallowNull, alterColumns and updateNull all return void
     * and declare nothing, so any failure reaches callers only as an unchecked exception.
     */
    public void copyTable(String name ,String ntable);

    public void allowNull(String tableNameQ,List<EformTabColumns> colodto);

    public void transData(String tableNameQ,String ntable,List<EformTabColumns> colodto);

    public void antiallowNull(String tableNameQ,List<EformTabColumns> colodto);

    public void alterColumns(String ntable,List<EformTabColumns> colodtoN);

    public void updateNull(String ntable,List<EformTabColumns> colodtoN);

    public void updateAllTableData(TableDataEntity tableData, String tabs, String beaninfo)  throws DaoException ;

    /*BPMS——start*/
    String deleteBpms(DbTable dto, String tabid,EformCustomButton param, String userId);
    List<ZTreeNode> getTreeByParentId(String userId, DbTable dbTable, String parentId, String idField, String nameField, int level, String parentIdField, String parentIdValue, int maxDepth, List<Map<String,String>> queryFields, String filterStr, Map<String,Object> datas, String hasChildField) throws Exception;
    /**
     * Returns a raw List of Map and declares DocumentException, unlike getTreeByParentId which
     * declares Exception.
     */
    List<Map> searchTree(String userId, DbTable dbTable, String idField, String nameField, String parentIdField, String parentIdValue, String filterStr, Map<String,Object> datas, List<Map<String,String>> queryFields, String hasChildField, String pidField) throws DocumentException;
    List<String> getAllSubNodeIdList(DbTable dbTable, String tableId, String idField, String nameField, String parentIdField, boolean isFilter, String filterStr, Map<String,Object> datas, int maxLevel);
    /**
     * forSaveForm, getFormData and subTableUnique all take a newUuid map alongside the data.
     */
    String forSaveForm(List<Map.Entry<String, Object>> entryList, DbTable dbTable, String userId, Map<String, Map> dynamicDbTables, EformFormInfo dto, Map data, String tableId, String formId, Map<String, String> newUuid, String filterStr) throws Exception;
    int formInsertData(TableData tableData);
    int formDeleteData(TableData tableData);
    int formUpdateData(TableData tableData);
    Map<String, Object> getData(TableData tableData);
    List<Map<String, Object>> getDataList(TableData tableData);
    int deleteByPK(String dbTableName, String guid , String id);
    Map<String, Object> getByPK(String dbTableName, String guid, String id);
    String getFormData(Map<String, Object> pagedata, Map<String, String> data, String userId, DbTable table, Map newUuid, EformTabForm form) throws Exception;
    Map mainTableUnique(DbTable dbTable, Map dataJson, String userId, String formId) throws Exception;
    Map subTableUnique(DbTable dbTable, Map dataJson, String userId, String formId, List<DbTable> dbTables, Map newUuid, String filterStr) throws Exception;
    /**
     * The OpType argument lets one method build the data entity for different operation types.
     */
    TableDataEntity getDataEntityList(String userId, DbTable formTable, Map dataValue, Map<String, Object> datas, List<DbTable> postTables, Map dataJson, String subTableInfo, PlatformConstant.OpType opType, EformFormInfo dbTableFormInfo, Map fieldMap, String filterStr, String eform) throws Exception;
    Map<String, Object> getUserDeptResultBySubTable(Map<String, Object> datas, List<Map<String, String>> queryFields, Map data) throws IOException;
    Map<String, Object> getUserDeptResult(Map<String, Object> datas, String map, String userId, String queryFields) throws Exception;
    /**
     * importDbXmlNew adds tableIds and tableVersions strings; only reImportDbXml, which takes no
     * xmlInfo, declares Exception.
     */
    String importDbXml(String userId,List abstracts,String xmlInfo);
    String importDbXmlNew(String userId,List abstracts,String xmlInfo,String tableIds,String tableVersions);

    /*BPMS——end*/

    /*重新导入数据源*/
    String  reImportDbXml(String userId,List abstracts) throws Exception;

}

/*
 * Declares the data access used by e-form clients on tables chosen at run time. It covers fetches
 * by id, primary key or foreign key, and paged searches that return QueryRespBean. It has inserts,
 * updates and deletes that take the table definition and an EformCustomButton, plus uniqueness
 * counts and structural changes driven by column lists. It also loads and searches trees, saves
 * and loads whole forms across a main table and its sub-tables, and imports table definitions from
 * XML. A table is named either by a plain string or by an EformTables or DbTable object, and rows
 * come back as maps keyed by column.
 */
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

public interface IEformClientDBExecutorService {


    /**
     * Picks the table by a name string rather than by an EformTables or DbTable object and returns
     * a single row as a map.
     */
    Map<String, Object> get(String tableName, String id);

    /**
     * insert, update and delete each take the table definition, a LogBase and a log string beside
     * the row, and each returns a String. Only insert and update also take a param map and declare
     * Exception.
     */
    String delete(EformTables ct, String id, LogBase logBase, String logparam, EformCustomButton eformCustomButton);

    String insert(EformTables ct, Map<String, Object> entity, LogBase logBase, String logparam, EformCustomButton eformCustomButton, Map<String, Object> param)throws Exception;

    /**
     * Takes a TableDataEntity instead of a table object plus a map and declares only DaoException.
     * insertData below pairs with it in the same way.
     */
    String updateData(String id, TableDataEntity dataMap, EformCustomButton eformCustomButton) throws DaoException;

    String update(EformTables ct, String id, Map<String, Object> entity, LogBase logBase, String logstr, EformCustomButton eformCustomButton, Map<String, Object> param)throws Exception;

    List<Map<String, Object>> selectList(String tableName, Map<String, Object> entity);

    String queryFieldValue(String sql);

    /**
     * Successive overloads add a whereSql string and then an orderBy string, and searchByPageOr
     * takes the same four arguments under its own name. The QueryReqBean here is raw, unlike the
     * typed QueryReqBean<Map<String, Object>> in BpmsViewDBExcutorService.
     */
    QueryRespBean<Map<String, Object>> searchByPage(String tableName, QueryReqBean queryReqBean)throws Exception;

    QueryRespBean<Map<String, Object>> searchByPage(String tableName, QueryReqBean queryReqBean, String whereSql)throws Exception;

    QueryRespBean<Map<String, Object>> searchByPage(String tableName, QueryReqBean queryReqBean, String whereSql,String orderBy)throws Exception;

    QueryRespBean<Map<String, Object>> searchByPageOr(String tableName, QueryReqBean queryReqBean, String whereSql,String orderBy)throws Exception;
    /**
     * The second overload adds whereSql; both need bpmType, bpmState and userId.
     */
    QueryRespBean<Map<String, Object>> searchBpmByPage(String tableName, QueryReqBean queryReqBean, String bpmType, String bpmState, String userId) throws Exception;
    QueryRespBean<Map<String, Object>> searchBpmByPage(String tableName, QueryReqBean queryReqBean, String bpmType, String bpmState, String userId,String whereSql) throws Exception;
    public String insertData(TableDataEntity dataMap,EformCustomButton eformCustomButton) throws DaoException ;
    /**
     * insertAllTableData and updateAllTableData take the same TableDataEntity with a comId and
     * orgIdentity, return nothing and declare DaoException.
     */
    public void insertAllTableData(TableDataEntity dataMap, String comId, String orgIdentity)  throws DaoException ;

    byte[] selectBLobCol(String tableName, String colName, String id);

    List<Map<String, Object>> getListByFK(String fk, String tableName, String id);

    int deleteByFK(String tableid, String subColumnName, String id);

    /**
     * unique and uniqueDate leave out the row whose ID is id; both return an int.
     */
    int unique(String tableName, String colName, String value, String id);

    int uniqueDate(String tableName,String colName,String value,String id);

    public String getCustomValue(String sql,String id);

    /**
     * copyTable, allowNull, transData, antiallowNull, alterColumns and updateNull change table
     * structure or copy data. Every one except copyTable takes the list of EformTabColumns to act
     * on, and none declares a checked exception.
     */
    public void copyTable(String tableNameOld ,String tableNameNew);

    public void allowNull(String tableName,List<EformTabColumns> columns);

    public void transData(String tableName,String tableNameCopy,List<EformTabColumns> columns);

    public void antiallowNull(String tableName,List<EformTabColumns> columns);

    public void alterColumns(String tableName,List<EformTabColumns> columns);

    public void updateNull(String tableName,List<EformTabColumns> columns);

    public void updateAllTableData(TableDataEntity dataMap, String comId, String orgIdentity)  throws DaoException ;

    /*BPMS——start*/
    String deleteBpms(DbTable table, String id,EformCustomButton eformCustomButton, String pk);
    /**
     * Returns ZTreeNode entries under parentId. The level, node level, order string, icon list,
     * viewId, comparaMap and treeid are all passed in by the caller, and the method declares
     * Exception.
     */
    List<ZTreeNode> getTreeByParentId(String parentId, DbTable table, String idCol, String parentCol, String nameCol, int level, String orgIdentity, String orderStr, int nodelevel, List<Map<String,String>> treeiconObj, String viewId, Map<String,Object> comparaMap, String treeid) throws Exception;
    List<Map> searchTree(String searchParm, DbTable table, String idCol, String parentCol, String nameCol, String orgIdentity, String rootId, Map<String,Object> comparaMap, List<Map<String,String>> treeiconObj, String viewId, String treeid) throws DocumentException;
    List<String> getAllSubNodeIdList(DbTable table, String idCol, String pCol, String parentId, String orgIdentity, boolean hasOrgCol, String dataFilterSql, Map<String,Object> bean, int level);
    /**
     * forSaveForm and getFormData take an idMap of each table's row id alongside the data.
     */
    String forSaveForm(List<Map.Entry<String, Object>> allTableAttr, DbTable ct, String id, Map<String, Map> saveMap, EformFormInfo formInfo, Map urlParam, String orgId, String langcode, Map<String, String> idMap, String tabFormId) throws Exception;
    /**
     * formInsertData, formDeleteData and formUpdateData each take one TableData and return an int,
     * while getData and getDataList read through the same TableData type.
     */
    int formInsertData(TableData tableData);
    int formDeleteData(TableData tableData);
    int formUpdateData(TableData tableData);
    Map<String, Object> getData(TableData tableData);
    List<Map<String, Object>> getDataList(TableData tableData);
    /**
     * deleteByPK and getByPK let the caller name the key column pk. The argument order differs
     * between them: pk comes before id in deleteByPK and after id in getByPK.
     */
    int deleteByPK(String tableName, String pk , String id);
    Map<String, Object> getByPK(String tableName, String id, String pk);
    String getFormData(Map<String, Object> temp, Map<String, String> idMap, String id, DbTable ct, Map pageParam, EformTabForm eformTabForm) throws Exception;
    /**
     * Returns a raw Map and declares Exception. The sub-table variant below also takes langCode,
     * the sub-table list and their data map.
     */
    Map mainTableUnique(DbTable table, Map saveData, String id, String tabFormId) throws Exception;
    Map subTableUnique(DbTable table, Map saveData, String id, String langCode, List<DbTable> subTableList, Map subTableMap, String tabFormId) throws Exception;
    /**
     * Builds one TableDataEntity from the main table, its sub-tables and their data maps. The
     * PlatformConstant.OpType argument selects the operation, the same enum that
     * EformFlowCopyServiceImpl passes as insert.
     */
    TableDataEntity getDataEntityList(String orgId, DbTable maintable, Map tableDataMap, Map<String, Object> oldEntity, List<DbTable> subtableList, Map subTableMap, String langCode, PlatformConstant.OpType type, EformFormInfo formInfo, Map urlParam, String layoutTableId, String tabFormId) throws Exception;
    Map<String, Object> getUserDeptResultBySubTable(Map<String, Object> temp, List<Map<String, String>> colList, Map pageParams) throws IOException;
    Map<String, Object> getUserDeptResult(Map<String, Object> temp, String tableId, String tabFormId, String layoutTableId) throws Exception;
    /**
     * importDbXmlNew adds tableName and tableComments strings; only reImportDbXml, which takes no
     * type, declares Exception.
     */
    String importDbXml(String dbTableTypeId,List fileXml,String type);
    String importDbXmlNew(String dbTableTypeId,List fileXml,String type,String tableName,String tableComments);

    /*BPMS——end*/

    /*重新导入数据源*/
    String  reImportDbXml(String dbTableTypeId,List fileXml) throws Exception;

}

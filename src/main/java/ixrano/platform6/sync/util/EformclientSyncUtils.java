/*
 * Copies the database table definitions behind a form or view into a target datasource. syncData
 * gathers table ids from the cached form (main table plus tab subtables) or from the elements of
 * the view's XML schema. For each id it loads the exported table, column and index definitions and
 * the parent table-type chain, then calls syncDb. syncDb points the dynamic datasource at the
 * target, runs DDL through DbExcutorUtil and records the metadata through the db service's REST
 * endpoints, then clears the datasource selection.
 */
package ixrano.platform6.sync.util;

import ixrano.platform6.core.dao.dynamicdatasource.Dbs;
import ixrano.platform6.core.rest.client.RestClient;
import ixrano.platform6.core.rest.client.RestClientConfig;
import ixrano.platform6.core.rest.msg.Muti2Bean;
import ixrano.platform6.core.rest.msg.ResponseMsg;
import ixrano.platform6.db.dbtablecol.dto.DbTableColDTO;
import ixrano.platform6.db.dbtableindex.dto.DbTableIndexDTO;
import ixrano.platform6.db.dbtabletype.dto.DbTable;
import ixrano.platform6.db.dbtabletype.dto.DbTableType;
import ixrano.platform6.db.utils.DbControlUtil;
import ixrano.platform6.db.utils.DbExcutorUtil;
import ixrano.platform6.eform.dto.EformTabForm;
import ixrano.platform6.eformbpms.dto.EformFormInfo;
import ixrano.platform6.eformbpms.dto.EformViewContent;
import ixrano.platform6.eformbpms.dto.EformViewInfo;
import ixrano.platform6.eformbpms.utils.BpmsCacheUtils;

import java.io.ByteArrayInputStream;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ws.rs.core.GenericType;

import org.apache.commons.lang3.StringUtils;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class EformclientSyncUtils {

    @Autowired
    private BpmsCacheUtils formCacheUtils;
    @Autowired
    private DbControlUtil dbUtils;
    @Autowired
    private DbExcutorUtil dbExcutorUtil;

    /**
     * type "eform" treats fieldId as a form id and "view" treats it as a view id; both paths feed
     * one shared id set that the final loop synchronises.
     */
    public void syncData(String datasource_id, String type, String fieldId) throws Exception {

        // A set, so a table reached through several tabs or view elements is synchronised only
        // once.
        Set<String> tableIds = new HashSet<>();

        if ("eform".equals(type)) {
            String formId = fieldId;
            EformFormInfo formInfo = formCacheUtils.getFormInfoByFormId(formId);
            String mainTableId = formInfo.getDataSourceId();
            // The form's own data-source table is always included, even when it has no tabs.
            tableIds.add(mainTableId);
            List<EformTabForm> tabForms = formCacheUtils.getEformTabFormList(formId);
            for (EformTabForm tabForm : tabForms) {
                // Each subtable row gives a table name under "tablename", and that name is
                // resolved to a DbTable to obtain its id.
                List<Map<String, String>> subTableList = formCacheUtils.getSubTableList(tabForm.getTableId(), tabForm.getId());
                for (Map<String, String> map : subTableList) {
                    String subTableName = map.get("tablename");
                    DbTable subTable = formCacheUtils.getTableBytableName(subTableName);
                    tableIds.add(subTable.getId());
                }
            }
        }

        if ("view".equals(type)) {
            String viewId = fieldId;
            EformViewInfo viewInfo = formCacheUtils.getViewInfoById(viewId);
            String currentVersion = viewInfo.getCurrentVersion();
            EformViewContent viewContent = formCacheUtils.getViewContent(viewId, currentVersion);
            // Fills the view info with the schema and layout of the current version only; the
            // schema is held as UTF-8 bytes.
            viewInfo.setViewSchema(viewContent.getViewSchema());
            viewInfo.setViewLayout(viewContent.getViewLayout());

            if (viewInfo.getViewSchema() != null) {
                String viewSchema = new String(viewInfo.getViewSchema(), "UTF-8");
                SAXReader reader = new SAXReader();
                //禁止加载外部实体
                reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                Document document = reader.read(new ByteArrayInputStream(viewSchema.getBytes("UTF-8")));

                Element root = document.getRootElement();
                //主表或子表列表
                Iterator compel_it = root.elementIterator();
                while (compel_it.hasNext()) {
                    Element compel = (Element) compel_it.next();
                    // "events" and "compRef" children carry no table, and any other child without
                    // a dbid attribute is also skipped.
                    if (!"events".equals(compel.getName()) && !"compRef".equals(compel.getName())) {
                        String dbid = compel.attributeValue("dbid"); //读取 tableId
                        if (dbid != null) {
                            DbTable dbTable = formCacheUtils.getTablesBytableId(dbid);
                            // The id added is the one read from the cached DbTable, not the raw
                            // attribute value.
                            tableIds.add(dbTable.getId());
                        }
                    }
                }
            }
        }

        // HashSet order is unspecified, so tables are synchronised in no fixed order.
        for (String theTableId : tableIds) {

            DbTable dbTable = formCacheUtils.getTablesBytableId(theTableId);
            // The exported list is positional: index 0 is the DbTable, 1 its columns and 2 its
            // indexes, and syncDb reads it in exactly that layout.
            List result_db = formCacheUtils.getDbExportXml(dbTable); //获取数据库表、字段、索引信息
            String dbTableTypeId = dbTable.getTableType();
            List<DbTableType> parentDbTableTypeList = dbUtils.getParentDbTableTypeList(dbTableTypeId);  //获取数据库表父类
            this.syncDb(datasource_id, parentDbTableTypeList, result_db); //同步数据库表


        }

    }

    private void syncDb(String datasource_id, List<DbTableType> parentDbTableTypeList, List result_db) {

        // Selects the target datasource for the DbExcutorUtil calls below; Dbs.clear at the end
        // resets the selection.
        Dbs.setDbType(datasource_id);

        // Parent table types are saved before the table itself.
        this.saveParentDbTableTypeList(datasource_id, parentDbTableTypeList); //保存父目录

        DbTable dbTable = (DbTable) result_db.get(0);

        boolean isTable = true;
        // An empty dbType is stored as "1". Only "1" counts as a physical table, so a value such
        // as "2" skips every DDL step but still saves the metadata.
        if (StringUtils.isEmpty(dbTable.getDbType())) {
            dbTable.setDbType("1");
        }
        if (!"1".equals(dbTable.getDbType())) {
            isTable = false;
        }

        this.saveDbTable(datasource_id, dbTable); //保存表

        List<DbTableColDTO> dbTableColDTOMapList = (List<DbTableColDTO>) result_db.get(1);
        List<DbTableIndexDTO> dbTableIndexDTOMapList = (List<DbTableIndexDTO>) result_db.get(2);

        //新同步表 物理表不存在时创建表
        if (dbTable.getTableIsCreated().equals("Y")) {
            if (isTable) {
                int i = dbExcutorUtil.checkTableExist(dbTable.getTableName());
                if (i == 0) {
                    dbExcutorUtil.createDbTable(dbTable.getTableName(), dbTableColDTOMapList);
                    for (DbTableIndexDTO index : dbTableIndexDTOMapList) {
                        String indexType = index.getIndexType();
                        // The index type "Normal" is passed to createIndex as an empty string;
                        // every other type is passed unchanged.
                        if (indexType.equals("Normal")) {
                            indexType = "";
                        }
                        dbExcutorUtil.createIndex(index.getIndexName(), dbTable.getTableName(), index.getIndexCol(), indexType);
                    }
                }
            }
        }


        //保存表字段
        for (DbTableColDTO dbTableColDTO : dbTableColDTOMapList) {
            //新同步表 更新表字段
            if (isTable) {
                // Looks up this column id in the target's recorded metadata. A null result means
                // it was never synchronised, so the column is added; otherwise it is altered from
                // the recorded definition to the new one.
                DbTableColDTO oldDbTableCol = this.getDbTableCol(datasource_id, dbTableColDTO.getId()); //查询已同步的字段
                if (oldDbTableCol == null) { //不存在添加表字段
                    //增加表字段
                    dbExcutorUtil.addTableColumn(dbTable.getTableName(), dbTableColDTO);
                } else {//存在更新表
                    dbExcutorUtil.updateTableColumn(dbTable.getTableName(), oldDbTableCol, dbTableColDTO);
                }
            }

            // Metadata is saved after the DDL, so the next run compares against the definition
            // that was applied.
            this.saveDbTableCol(datasource_id, dbTableColDTO); //保存表字段
        }

        //保存表索引
        for (DbTableIndexDTO dbTableIndexDTO : dbTableIndexDTOMapList) {

            //新同步表 更新表索引
            if (isTable) {
                // An index already recorded for the target is dropped and recreated, because its
                // columns or type may have changed.
                DbTableIndexDTO oldDbTableIndex = this.getDbTableIndex(datasource_id, dbTableIndexDTO.getId()); //查询已同步的索引
                if (oldDbTableIndex == null) { //增加
                    String indexType = dbTableIndexDTO.getIndexType();
                    if (indexType.equals("Normal")) {
                        indexType = "";
                    }
                    dbExcutorUtil.createIndex(dbTableIndexDTO.getIndexName(), dbTable.getTableName(), dbTableIndexDTO.getIndexCol(), indexType);
                } else { //删除后再添加
                    dbExcutorUtil.dropIndex(dbTableIndexDTO.getIndexName());
                    String indexType = dbTableIndexDTO.getIndexType();
                    if (indexType.equals("Normal")) {
                        indexType = "";
                    }
                    dbExcutorUtil.createIndex(dbTableIndexDTO.getIndexName(), dbTable.getTableName(), dbTableIndexDTO.getIndexCol(), indexType);
                }
            }

            // Index metadata is saved after the DDL, in the same way as the columns.
            this.saveDbTableIndex(datasource_id, dbTableIndexDTO); //保存表索引
        }

        // Reached only when no step above throws.
        Dbs.clear();

    }


    /**
     * Sends the target datasource id and the parent type chain to the db service; the response is
     * not examined.
     */
    private void saveParentDbTableTypeList(String datasource_id, List<DbTableType> parentDbTableTypeList) {
        Muti2Bean<String, List<DbTableType>> data = new Muti2Bean<>();
        data.setDto1(datasource_id);
        data.setDto2(parentDbTableTypeList);
        RestClient.doPost(
                RestClientConfig.getRestHost("db") + "/api/platform6/db/sync/saveParentDbTableTypeList/v1",
                data,
                new GenericType<ResponseMsg<Void>>() {
                });
    }

    /**
     * Posts the table row to the db service's saveDbTable endpoint for the target datasource.
     */
    private void saveDbTable(String datasource_id, DbTable dbTable) {
        Muti2Bean<String, DbTable> data = new Muti2Bean<>();
        data.setDto1(datasource_id);
        data.setDto2(dbTable);
        RestClient.doPost(
                RestClientConfig.getRestHost("db") + "/api/platform6/db/sync/saveDbTable/v1",
                data,
                new GenericType<ResponseMsg<Void>>() {
                });
    }

    /**
     * Returns the response body, which syncDb treats as "column not yet synchronised" when it is
     * null.
     */
    private DbTableColDTO getDbTableCol(String datasource_id, String dbTableColId) {
        Muti2Bean<String, String> data = new Muti2Bean<>();
        data.setDto1(datasource_id);
        data.setDto2(dbTableColId);
        ResponseMsg<DbTableColDTO> responseMsg = RestClient.doPost(
                RestClientConfig.getRestHost("db") + "/api/platform6/db/sync/getDbTableCol/v1",
                data,
                new GenericType<ResponseMsg<DbTableColDTO>>() {
                });
        return responseMsg.getResponseBody();
    }

    /**
     * Records one column definition for the target datasource.
     */
    private void saveDbTableCol(String datasource_id, DbTableColDTO dbTableCol) {
        Muti2Bean<String, DbTableColDTO> data = new Muti2Bean<>();
        data.setDto1(datasource_id);
        data.setDto2(dbTableCol);
        RestClient.doPost(
                RestClientConfig.getRestHost("db") + "/api/platform6/db/sync/saveDbTableCol/v1",
                data,
                new GenericType<ResponseMsg<Void>>() {
                });
    }

    /**
     * Returns the response body; null tells syncDb to create the index instead of dropping and
     * recreating it.
     */
    private DbTableIndexDTO getDbTableIndex(String datasource_id, String dbTableIndexId) {
        Muti2Bean<String, String> data = new Muti2Bean<>();
        data.setDto1(datasource_id);
        data.setDto2(dbTableIndexId);
        ResponseMsg<DbTableIndexDTO> responseMsg = RestClient.doPost(
                RestClientConfig.getRestHost("db") + "/api/platform6/db/sync/getDbTableIndex/v1",
                data,
                new GenericType<ResponseMsg<DbTableIndexDTO>>() {
                });
        return responseMsg.getResponseBody();
    }

    /**
     * Records one index definition for the target datasource; as with the other save calls, the
     * response is ignored.
     */
    private void saveDbTableIndex(String datasource_id, DbTableIndexDTO dbTableIndex) {
        Muti2Bean<String, DbTableIndexDTO> data = new Muti2Bean<>();
        data.setDto1(datasource_id);
        data.setDto2(dbTableIndex);
        RestClient.doPost(
                RestClientConfig.getRestHost("db") + "/api/platform6/db/sync/saveDbTableIndex/v1",
                data,
                new GenericType<ResponseMsg<Void>>() {
                });
    }


}

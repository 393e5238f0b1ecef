/*
 * Acts as a client for the db service that stores table metadata: every call posts one body to a
 * path under the host that RestClientConfig returns for "db" and unwraps the ResponseMsg. Any
 * reply code other than "200" becomes a DaoException. Table updates and deletes and column saves
 * then drop the two cache entries keyed by the table id. The class also builds the standard base
 * column list, which setBaseCol uses to fill missing column metadata and DbExcutorUtil uses when
 * it creates the physical table.
 */
package ixrano.platform6.db.utils;

import ixrano.platform6.commons.utils.ComUtil;
import ixrano.platform6.core.exception.DaoException;
import ixrano.platform6.core.redisCacheManager.CacheHelper;
import ixrano.platform6.core.rest.client.RestClient;
import ixrano.platform6.core.rest.client.RestClientConfig;
import ixrano.platform6.core.rest.msg.ResponseMsg;
import ixrano.platform6.db.dbtablecol.dto.DbTableColDTO;
import ixrano.platform6.db.dbtableindex.dto.DbTableIndexDTO;
import ixrano.platform6.db.dbtabletype.dto.DbTable;
import ixrano.platform6.db.dbtabletype.dto.DbTableType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.ws.rs.core.GenericType;

import org.springframework.stereotype.Component;

/**
 * 数据表的元数据（分类、表、字段、索引），读写db服务（RestClientConfig.getRestHost("db")）
 */
@Component
public class DbControlUtil {

    /** 表元数据缓存的键前缀（后接表id），deleteTableCache清除 */
    public static final String TABLE_CACHE_KEY = "platform6:db:table:";

    /** 表字段缓存的键前缀（后接表id），deleteTableCache清除 */
    public static final String COLS_CACHE_KEY = "platform6:db:cols:";

    /**
     * Each method appends its operation name and "/v1" to one of these paths.
     */
    private static final String TYPE_REST = "/api/platform6/db/DbTableTypeRest/";
    private static final String TABLE_REST = "/api/platform6/db/DbTableRest/";
    private static final String COL_REST = "/api/platform6/db/dbtablecol/DbTableColRest/";
    private static final String INDEX_REST = "/api/platform6/db/dbtableindex/DbTableIndexRest/";

    /** 基础字段：名称、类型、长度、显示名称；建表时加在元数据的字段之后（没有排序号，列在后面） */
    private static final String[][] BASE_COLS = {
            {"ORG_IDENTITY", "VARCHAR2", "50", "组织标识"},
            {"CREATED_BY", "VARCHAR2", "50", "创建人"},
            {"CREATION_DATE", "DATE", null, "创建时间"},
            {"LAST_UPDATED_BY", "VARCHAR2", "50", "最后修改人"},
            {"LAST_UPDATE_DATE", "DATE", null, "最后修改时间"},
            {"LAST_UPDATE_IP", "VARCHAR2", "50", "最后修改IP"},
            {"VERSION", "NUMBER", "16", "版本"}};

    /**
     * All calls pass through here, so error handling is in one place: the body is returned only
     * for code "200" and may itself be null.
     */
    private static <T> T post(String path, Object body, GenericType<ResponseMsg<T>> type) {
        ResponseMsg<T> msg = RestClient.doPost(RestClientConfig.getRestHost("db") + path, body, type);
        // Putting the constant first means a null retCode counts as a failure instead of throwing
        // NullPointerException.
        if (!"200".equals(msg.getRetCode())) {
            throw new DaoException(msg.getErrorDesc());
        }
        return msg.getResponseBody();
    }

    /** 与example中非空属性相同的分类（如某分类的下级分类） */
    public List<DbTableType> selectDbTableTypeList(DbTableType example) {
        // The anonymous GenericType subclass keeps the full generic type at runtime, so the reply
        // body is read into a List of DbTableType and not into raw maps.
        return post(TYPE_REST + "selectDbTableTypeList/v1", example, new GenericType<ResponseMsg<List<DbTableType>>>() {
        });
    }

    public DbTableType getDbTableType(String id) {
        return post(TYPE_REST + "getDbTableType/v1", id, new GenericType<ResponseMsg<DbTableType>>() {
        });
    }

    /** 分类及其所有上级，从根开始 */
    public List<DbTableType> getParentDbTableTypeList(String typeId) {
        return post(TYPE_REST + "getParentDbTableTypeList/v1", typeId, new GenericType<ResponseMsg<List<DbTableType>>>() {
        });
    }

    /** 与example中非空属性相同的表 */
    public List<DbTable> selectDbTableList(DbTable example) {
        return post(TABLE_REST + "selectDbTableList/v1", example, new GenericType<ResponseMsg<List<DbTable>>>() {
        });
    }

    /** 表的元数据，没有时为null */
    public DbTable selectDbTable(String id) {
        return post(TABLE_REST + "getDbTable/v1", id, new GenericType<ResponseMsg<DbTable>>() {
        });
    }

    /** 新增表的元数据，id为空时由db服务生成 */
    public void insertDbTable(DbTable table) {
        post(TABLE_REST + "saveDbTable/v1", table, new GenericType<ResponseMsg<Object>>() {
        });
    }

    /** 按id更新表的元数据中非空的属性 */
    public void updateDbTable(DbTable table) {
        post(TABLE_REST + "updateDbTable/v1", table, new GenericType<ResponseMsg<Object>>() {
        });
        // The cache is cleared only after the service call succeeds; if post throws, the cached
        // entries stay as they were.
        deleteTableCache(table.getId());
    }

    /** 删除表的元数据（连同字段和索引），不删除物理表 */
    public void deleteDbTable(String id) {
        post(TABLE_REST + "deleteDbTable/v1", id, new GenericType<ResponseMsg<Integer>>() {
        });
        deleteTableCache(id);
    }

    public void deleteTableCache(String tableId) {
        // Both keys end with the table id; for id "T1" this removes "platform6:db:table:T1" and
        // "platform6:db:cols:T1".
        CacheHelper.getInstance().del(TABLE_CACHE_KEY + tableId);
        CacheHelper.getInstance().del(COLS_CACHE_KEY + tableId);
    }

    /** 表的字段，按排序号 */
    public List<DbTableColDTO> getColunmsByTableId(String tableId) {
        return post(COL_REST + "getColunmsByTableId/v1", tableId, new GenericType<ResponseMsg<List<DbTableColDTO>>>() {
        });
    }

    /** 字段，没有时为null */
    public DbTableColDTO getColunmsById(String colId) {
        return post(COL_REST + "getDbTableCol/v1", colId, new GenericType<ResponseMsg<DbTableColDTO>>() {
        });
    }

    public void insertColunms(DbTableColDTO col) {
        // A single-column save reuses the batch path with the column's own tableId, which also
        // clears that table's cache.
        insertOrUpdateDbTableCol(Collections.singletonList(col), col.getTableId());
    }

    public void updateColunms(DbTableColDTO col) {
        insertOrUpdateDbTableCol(Collections.singletonList(col), col.getTableId());
    }

    /** 保存表的字段：id已有的更新非空属性，其他新增 */
    public void insertOrUpdateDbTableCol(List<DbTableColDTO> cols, String tableId) {
        // When tableId is null, each column keeps the tableId it already has.
        for (DbTableColDTO col : cols) {
            if (tableId != null) {
                col.setTableId(tableId);
            }
        }
        post(COL_REST + "insertOrUpdateDbTableCol/v1", cols, new GenericType<ResponseMsg<Object>>() {
        });
        deleteTableCache(tableId);
    }

    /**
     * 表还没有的基础字段（ORG_IDENTITY、CREATED_BY等，addPk时还有主键ID）的元数据，供insertOrUpdateDbTableCol保存
     */
    public List<DbTableColDTO> setBaseCol(String tableId, String orgIdentity, boolean addPk) {
        List<String> names = new ArrayList<String>();
        for (DbTableColDTO col : getColunmsByTableId(tableId)) {
            // Upper-casing the existing names makes the check ignore case, because the base names
            // are upper case; an existing "created_by" counts as present.
            names.add(col.getColName().toUpperCase());
        }
        List<DbTableColDTO> cols = new ArrayList<DbTableColDTO>();
        // baseCols builds new objects on every call, so setting id, table and organization here
        // does not affect other callers.
        for (DbTableColDTO col : baseCols(addPk)) {
            if (!names.contains(col.getColName())) {
                // Each added base column gets its own new id.
                col.setId(ComUtil.getId());
                col.setTableId(tableId);
                col.setOrgIdentity(orgIdentity);
                cols.add(col);
            }
        }
        return cols;
    }

    /** 基础字段，addPk时最前面是主键ID */
    public static List<DbTableColDTO> baseCols(boolean addPk) {
        List<DbTableColDTO> cols = new ArrayList<DbTableColDTO>();
        if (addPk) {
            // ID comes first and is the only entry marked "Y"; every BASE_COLS entry is marked
            // "N".
            cols.add(col("ID", "VARCHAR2", "50", "主键", "Y"));
        }
        for (String[] base : BASE_COLS) {
            cols.add(col(base[0], base[1], base[2], base[3], "N"));
        }
        return cols;
    }

    private static DbTableColDTO col(String name, String type, String length, String label, String pk) {
        DbTableColDTO col = new DbTableColDTO();
        col.setColName(name);
        col.setColType(type);
        // A length string such as "50" becomes 50L; DATE entries have no length and keep null.
        col.setColLength(length == null ? null : Long.valueOf(length));
        col.setColLabel(label);
        col.setColIsPk(pk);
        return col;
    }

    /** 主键字段名，没有标为主键的字段时为"ID" */
    public String getPk(String tableId) {
        // The first column marked "Y" in the returned order wins, so with a composite key only one
        // name comes back.
        for (DbTableColDTO col : getColunmsByTableId(tableId)) {
            if ("Y".equals(col.getColIsPk())) {
                return col.getColName();
            }
        }
        return "ID";
    }

    public boolean isOrgIdentityColumnExist(String tableId) {
        for (DbTableColDTO col : getColunmsByTableId(tableId)) {
            // The match is exact and case-sensitive, so a column stored as "org_identity" returns
            // false here.
            if ("ORG_IDENTITY".equals(col.getColName())) {
                return true;
            }
        }
        return false;
    }

    public List<DbTableIndexDTO> getIndexByTableId(String tableId) {
        return post(INDEX_REST + "getIndexByTableId/v1", tableId, new GenericType<ResponseMsg<List<DbTableIndexDTO>>>() {
        });
    }

    /** 索引，没有时为null */
    public DbTableIndexDTO getIndexById(String id) {
        return post(INDEX_REST + "getIndexById/v1", id, new GenericType<ResponseMsg<DbTableIndexDTO>>() {
        });
    }

    /** 名称相同（不分大小写）的索引 */
    public List<DbTableIndexDTO> getIndexByName(String indexName) {
        return post(INDEX_REST + "getIndexByName/v1", indexName, new GenericType<ResponseMsg<List<DbTableIndexDTO>>>() {
        });
    }

    public void insertDbTableIndex(DbTableIndexDTO index) {
        // The single index is wrapped in a list for the batch endpoint; index writes clear no
        // cache.
        post(INDEX_REST + "insertOrUpdateDbTableIndex/v1", Collections.singletonList(index), new GenericType<ResponseMsg<Object>>() {
        });
    }

    public void updateDbTableIndex(DbTableIndexDTO index) {
        // An update goes through the same insert-or-update call as an insert.
        insertDbTableIndex(index);
    }
}

/*
 * Builds DDL for physical tables from column and index metadata and runs it through
 * EformClientDBExecutorDao on the current data source. Each table, column and index name handled
 * here goes through name(), which throws DaoException when the name does not match NAME. typeOf
 * maps each column's metadata type to a MariaDB type. createDbTable merges the metadata columns
 * with DbControlUtil's base columns and adds a primary-key clause; the other methods create or
 * drop indexes and add, rename or retype single columns.
 */
package ixrano.platform6.db.utils;

import ixrano.platform6.core.exception.DaoException;
import ixrano.platform6.db.dbtablecol.dto.DbTableColDTO;
import ixrano.platform6.eformclient.dao.EformClientDBExecutorDao;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 物理表的DDL，在当前数据源（Dbs）上执行（MariaDB/MySQL）。
 * 元数据类型对应：VARCHAR2→VARCHAR，NUMBER→DECIMAL（无长度为DOUBLE），DATE→DATETIME，CLOB→LONGTEXT，BLOB→LONGBLOB；
 * 索引类型：""（Normal）和Bitmap为普通索引，Unique为唯一索引。已有的字段和索引不再重复添加。
 */
@Component
public class DbExcutorUtil {

    /**
     * The pattern requires a letter or underscore, then letters, digits, underscores or dollar
     * signs; "DYN_ORDER" passes, while "1A" and "A-B" fail.
     */
    private static final String NAME = "[A-Za-z_][A-Za-z0-9_$]*";

    @Autowired
    private EformClientDBExecutorDao dao;

    /** 表是否存在：0为不存在 */
    public int checkTableExist(String tableName) {
        return dao.mysqltableIsExist(tableName);
    }

    /** 建表：元数据的字段，再加上没有的基础字段；没有标为主键的字段时加主键ID */
    public void createDbTable(String tableName, List<DbTableColDTO> cols) {
        // LinkedHashMap keeps insertion order: metadata columns in their given order, then the
        // base columns, then the PRIMARY KEY entry last.
        Map<String, Object> columns = new LinkedHashMap<String, Object>();
        List<String> names = new ArrayList<String>();
        List<String> pks = new ArrayList<String>();
        for (DbTableColDTO col : cols) {
            // A repeated metadata name replaces the earlier type but keeps the earlier position in
            // the map.
            columns.put(name(col.getColName()), typeOf(col));
            names.add(col.getColName().toUpperCase());
            if ("Y".equals(col.getColIsPk())) {
                // The key columns keep metadata order, which becomes their order in the key
                // clause.
                pks.add(col.getColName());
            }
        }
        // baseCols adds ID only when no column is marked "Y". With key CODE, the table gets the
        // seven base columns and PRIMARY KEY (CODE); with no key, ID VARCHAR(50) is added as well.
        for (DbTableColDTO col : DbControlUtil.baseCols(pks.isEmpty())) {
            if (!names.contains(col.getColName())) {
                columns.put(col.getColName(), typeOf(col));
            }
        }
        if (pks.isEmpty()) {
            pks.add("ID");
        }
        // The key list is stored in the same map under "PRIMARY KEY", for example "(CODE,
        // LINE_NO)", after every column.
        columns.put("PRIMARY KEY", "(" + StringUtils.join(pks, ", ") + ")");
        dao.createTable(name(tableName), columns);
    }

    public void dropTable(String tableName) {
        dao.dropTable(name(tableName));
    }

    /** 建索引，indexType为""、Unique或Bitmap，indexCol可以是逗号分隔的多个字段 */
    public void createIndex(String indexName, String tableName, String indexCol, String indexType) {
        // Splitting on commas with any surrounding whitespace and joining with ", " turns "A ,B"
        // into "A, B", so the check below sees one fixed separator.
        String cols = StringUtils.join(indexCol.split("\\s*,\\s*"), ", ");
        // The whole list must be identifiers joined by ", "; an empty part, as in "A,,B" which
        // becomes "A, , B", fails.
        if (!cols.matches(NAME + "(, " + NAME + ")*")) {
            throw new DaoException("非法的字段名：" + indexCol);
        }
        if ("".equals(indexType) || "Bitmap".equals(indexType)) {
            dao.createIndex(name(indexName), name(tableName), cols);
        } else if ("Unique".equals(indexType)) {
            // IF NOT EXISTS makes repeating the same unique index a no-op in MariaDB instead of an
            // error.
            dao.execSql("CREATE UNIQUE INDEX IF NOT EXISTS " + name(indexName) + " ON " + name(tableName) + " (" + cols + ")");
        } else {
            throw new DaoException("不支持的索引类型：" + indexType);
        }
    }

    /** 删除各表上该名称的索引，没有这个索引时什么也不做 */
    public void dropIndex(String indexName) {
        // The dao returns the tables that have an index with this name; an empty result drops
        // nothing.
        for (String table : dao.selectIndexTables(indexName)) {
            dao.execSql("DROP INDEX " + name(indexName) + " ON " + name(table));
        }
    }

    public void addTableColumn(String tableName, DbTableColDTO col) {
        dao.addColumn(name(tableName), name(col.getColName()), typeOf(col));
    }

    /** 按新旧元数据改字段名和类型 */
    public void updateTableColumn(String tableName, DbTableColDTO oldCol, DbTableColDTO newCol) {
        // A change in case only, such as "code" to "CODE", issues no rename.
        if (!oldCol.getColName().equalsIgnoreCase(newCol.getColName())) {
            dao.alterColumnName(name(tableName), name(oldCol.getColName()), name(newCol.getColName()));
        }
        String type = typeOf(newCol);
        // The type change is detected by comparing the generated SQL types. VARCHAR2 going from
        // length 50 to 100 gives VARCHAR(50) against VARCHAR(100) and retypes the column under its
        // new name, which is why the rename runs first.
        if (!type.equals(typeOf(oldCol))) {
            dao.alterColumnType(name(tableName), name(newCol.getColName()), type);
        }
    }

    /** 元数据类型对应的MariaDB类型 */
    static String typeOf(DbTableColDTO col) {
        String type = StringUtils.upperCase(col.getColType());
        Long length = col.getColLength();
        // A missing scale counts as 0, so NUMBER with length 10 and no decimals becomes
        // DECIMAL(10,0).
        long scale = col.getColDecimal() == null ? 0 : col.getColDecimal();
        if ("VARCHAR2".equals(type)) {
            return "VARCHAR(" + (length == null ? 255 : length) + ")";
        } else if ("NUMBER".equals(type)) {
            return length == null ? "DOUBLE" : "DECIMAL(" + length + "," + scale + ")";
        } else if ("DATE".equals(type)) {
            return "DATETIME";
        } else if ("CLOB".equals(type)) {
            return "LONGTEXT";
        } else if ("BLOB".equals(type)) {
            return "LONGBLOB";
        }
        // Other types pass through after the identifier check, with length and scale only when
        // set: INT with length 11 gives "INT(11)", TEXT gives "TEXT", and a null type throws in
        // name().
        return name(type) + (length == null ? "" : "(" + length + (col.getColDecimal() == null ? "" : "," + scale) + ")");
    }

    /** 表、字段、索引的名称只能是字母、数字、下划线 */
    private static String name(String name) {
        // Null and empty names both fail here.
        if (name == null || !name.matches(NAME)) {
            throw new DaoException("非法的名称：" + name);
        }
        return name;
    }
}

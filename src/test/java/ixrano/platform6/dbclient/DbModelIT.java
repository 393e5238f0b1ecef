/*
 * Drives storage-model management over HTTP against the running program and checks the effects
 * both in the JSON replies and directly in information_schema. Each test tags its categories,
 * tables, indexes and common columns with its own mark so runs don't collide, and tables
 * registered by table() are dropped after every test. The helpers type, table and saveIndex create
 * objects through the same endpoints the screens use; node picks an entry by id from a JSON array,
 * and sql runs one statement over a direct JDBC connection.
 */
package ixrano.platform6.dbclient;

import static ixrano.platform6.test.Http.form;
import static ixrano.platform6.test.Http.get;
import static ixrano.platform6.test.Http.json;
import static ixrano.platform6.test.Http.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import com.fasterxml.jackson.databind.JsonNode;

/** Storage-model management (D1-D6) through the started program */
public class DbModelIT {

    /**
     * Base paths for categories and tables, indexes, common columns and the column REST API; each
     * call appends its operation.
     */
    private static final String TYPE = "/platform/db/dbTableManageController/";
    private static final String INDEX = "/platform/platform6/db/dbtableindex/dbTableIndexController/operation/";
    private static final String COMMON = "/platform/db/dbCommonColController/";
    private static final String COLS = "/api/platform6/db/dbtablecol/DbTableColRest/";

    /**
     * JUnit builds a fresh instance for every test, so each test takes its own mark from the
     * clock.
     */
    private final String mark = "IT" + System.nanoTime();

    /**
     * Physical names DYN_<name> registered by table(); IF EXISTS covers those never physically
     * created.
     */
    private final List<String> created = new ArrayList<>();

    @After
    public void dropTables() throws Exception {
        for (String table : created) {
            sql("DROP TABLE IF EXISTS " + table);
        }
    }

    @Test
    public void d1CategoryTreeTwoLevelsDeep() throws Exception {
        // The manager page must embed the tree request for the root id -1.
        assertTrue(get(TYPE + "toDbManager").contains("getDbTableTypeTree?id=-1"));
        String root = type("-1", mark);
        String child = type(root, mark + "-1");
        JsonNode tree = json(get(TYPE + "getDbTableTypeTree?id=-1"));
        assertEquals("true", node(tree, root).path("isParent").asText());
        assertEquals(root, node(tree, child).path("pId").asText());
        // With one child already present, the next number offered under the root is 2.
        assertEquals(2, json(form(TYPE + "getNewDbTableTypeNb", "param", "{\"parentId\":\"" + root + "\"}")).path("number").asInt());

        form(TYPE + "subEditDbTableType", "formDataJson", "{\"id\":\"" + child + "\",\"name\":\"" + mark + "-renamed\"}");
        assertTrue(get(TYPE + "editDbTableType?id=" + child).contains(mark + "-renamed"));
        // Deleting the root while it still has a child returns 0; the childless child then deletes
        // with 1.
        assertEquals(0, json(get(TYPE + "deleteDbTableType?id=" + root)).path("result").asInt());
        assertEquals(1, json(get(TYPE + "deleteDbTableType?id=" + child)).path("result").asInt());
    }

    @Test
    public void d2TablesArePagedSearchedEditedAndMoved() throws Exception {
        String type = type("-1", mark);
        String a = table(type, mark + "_A");
        table(type, mark + "_B");
        assertEquals(2, json(get(TYPE + "getDbTableList?selectedNodeId=" + type)).path("data").size());
        // Search ignores case: the lowercase suffix finds the table stored as DYN_<mark>_B.
        assertEquals(1, json(form(TYPE + "searchDbTableList", "searchParm", mark + "_b")).path("data").size());
        // Page 2 with one row per page, sorted by name descending, holds _A, while records still
        // counts both tables.
        JsonNode page = json(get(TYPE + "getDbTableByPage?nodeId=" + type + "&page=2&rows=1&sidx=tableName&sord=desc"));
        assertEquals(2, page.path("records").asInt());
        assertEquals("DYN_" + mark + "_A", page.path("rows").get(0).path("tableName").asText());
        // sdfConditons filters by column and operator; "<>" on TABLE_NAME excludes _A and leaves
        // _B.
        JsonNode notA = json(form(TYPE + "getDbTableByPage", "nodeId", type, "sdfConditons", "[{\"colName\":\"TABLE_NAME\",\"opt\":\"<>\",\"value\":\"DYN_" + mark + "_A\"}]"));
        assertEquals(1, notA.path("records").asInt());
        assertEquals("DYN_" + mark + "_B", notA.path("rows").get(0).path("tableName").asText());

        // A name that exists once the DYN_ prefix is added is refused with result "2" and a worded
        // error.
        JsonNode refused = json(form(TYPE + "addDbTable", "formDataJson", "{\"tableName\":\"" + mark + "_A\",\"tableType\":\"" + type + "\"}"));
        assertEquals("2", refused.path("result").asText());
        assertEquals("表名DYN_" + mark + "_A已经存在！", refused.path("error").asText());

        assertTrue(get(TYPE + "editDbTable?id=" + a).contains(">" + mark + "_A<"));
        // Renamed to _C without physical creation, then moved; the other category then lists it
        // under its new name.
        form(TYPE + "subEditDbTable", "formDataJson", "{\"id\":\"" + a + "\",\"tableName\":\"" + mark + "_C\",\"tableIsCreated\":\"N\"}");
        String other = type("-1", mark + "-other");
        assertEquals("1", json(get(TYPE + "changeDBTableDirectory?dbTableId=" + a + "&componentId=" + other)).path("result").asText());
        JsonNode moved = json(get(TYPE + "getDbTableList?selectedNodeId=" + other)).path("data");
        assertEquals("DYN_" + mark + "_C", moved.get(0).path("tableName").asText());
        assertEquals(1, json(get(TYPE + "deleteDbTable?id=" + a)).path("result").asInt());
        // After deletion the other category is empty again.
        assertEquals(0, json(get(TYPE + "getDbTableList?selectedNodeId=" + other)).path("data").size());
    }

    @Test
    public void d3CreateDbTableWithColumnsIndexesAndBaseColumns() throws Exception {
        // Two user columns: a NUMBER with length 12 and 2 decimals, and a CLOB.
        String table = table(type("-1", mark), mark, "{\"colName\":\"AMOUNT\",\"colType\":\"NUMBER\",\"colLength\":12,\"colDecimal\":2}",
                "{\"colName\":\"NOTE\",\"colType\":\"CLOB\"}");
        // The unique index is saved before the physical table exists, so creation has to build it
        // too.
        saveIndex(table, "IX" + mark, "AMOUNT", "Unique");
        assertEquals("1", json(get(TYPE + "createDbTable?id=" + table)).path("result").asText());
        // User columns come first in their order, then the base columns added on creation; NUMBER
        // maps to decimal, CLOB to longtext, and the date base columns to datetime.
        assertEquals("AMOUNT decimal(12,2),NOTE longtext,ID varchar(50),ORG_IDENTITY varchar(50),CREATED_BY varchar(50),"
                + "CREATION_DATE datetime,LAST_UPDATED_BY varchar(50),LAST_UPDATE_DATE datetime,LAST_UPDATE_IP varchar(50),"
                + "VERSION decimal(16,0)", sql("select group_concat(concat(COLUMN_NAME, ' ', COLUMN_TYPE) order by ORDINAL_POSITION)"
                + " from information_schema.COLUMNS where TABLE_SCHEMA = DATABASE() and TABLE_NAME = 'DYN_" + mark + "'"));
        // NON_UNIQUE 0 confirms the Unique type became a unique index.
        assertEquals("0", sql("select NON_UNIQUE from information_schema.STATISTICS where TABLE_SCHEMA = DATABASE()"
                + " and TABLE_NAME = 'DYN_" + mark + "' and INDEX_NAME = 'IX" + mark + "'"));
        JsonNode cols = json(post(COLS + "getColunmsByTableId/v1", table)).path("responseBody");
        // Two user columns plus eight base columns; ID is the third and flagged as primary key.
        assertEquals(10, cols.size());
        assertEquals("ID", cols.get(2).path("colName").asText());
        assertEquals("Y", cols.get(2).path("colIsPk").asText());
        assertTrue(get(TYPE + "editDbTable?id=" + table).contains(">Y<"));
    }

    @Test
    public void d4CreatedTablesPicker() throws Exception {
        String type = type("-1", mark);
        String table = table(type, mark);
        table(type, mark + "_NOT_CREATED");
        get(TYPE + "createDbTable?id=" + table);
        // The picker for the category returns two nodes, one of them the created table under its
        // physical name.
        JsonNode nodes = json(get(TYPE + "getCreatedDbTableByDbTableType?id=" + type + "&rootId=" + type + "&dbtype=1"));
        assertEquals(2, nodes.size());
        assertEquals("DYN_" + mark, node(nodes, table).path("tablename").asText());
        // A search from root -1 finds the created table with its category as parent.
        JsonNode found = json(get(TYPE + "getCreatedDbTableBySearch?rootId=-1&dbtype=-1&searchParm=" + mark));
        assertEquals(type, node(found, table).path("pId").asText());
        assertEquals(2, found.size());
        // Category search by name finds the category with its name.
        assertEquals(mark, node(json(get(TYPE + "getDbTypeBySearch?searchParm=" + mark)), type).path("name").asText());
    }

    @Test
    public void d5CommonColumnsWithLookupNames() throws Exception {
        // Saving with an empty id creates the common column and returns the new id.
        String id = json(form(COMMON + "operation/save", "data", "{\"id\":\"\",\"colName\":\"" + mark + "\",\"colType\":\"DATE\","
                + "\"colClass\":\"BASE\"}")).path("id").asText();
        String param = "{\"colName\":\"" + mark + "\"}";
        JsonNode row = json(form(COMMON + "operation/getDbCommonColsByPage", "param", param)).path("rows").get(0);
        // The paged list shows lookup names in place of the stored codes DATE and BASE.
        assertEquals("日期", row.path("colType").asText());
        assertEquals("基础字段", row.path("colClass").asText());
        // Saving with an id edits the column; only colLabel is sent.
        assertEquals("success", json(form(COMMON + "operation/save", "data", "{\"id\":\"" + id + "\",\"colLabel\":\"" + mark + "L\"}"))
                .path("flag").asText());
        assertTrue(get(COMMON + "operation/Edit/" + id).contains(mark + "L"));
        assertEquals("基础字段", node(json(get(COMMON + "getDbColClassTree")), "BASE").path("name").asText());
        // delete takes a JSON array of ids.
        assertEquals("success", json(post(COMMON + "operation/delete", new String[] {id})).path("flag").asText());
        assertEquals(0, json(form(COMMON + "operation/getDbCommonColsByPage", "param", param)).path("records").asInt());
    }

    @Test
    public void d5FirstLoadShowsTheOrganisationsColumnsOnly() throws Exception {
        // Saved through the screen, so it belongs to the current organisation.
        form(COMMON + "operation/save", "data", "{\"id\":\"\",\"colName\":\"" + mark + "OWN\",\"colType\":\"DATE\"}");
        // Saved through the REST API under a different orgIdentity, the mark itself.
        post("/api/avicit/platform6/db/dbCommonCol/dbCommonColRest/save/v1", "{\"colName\":\"" + mark + "\",\"orgIdentity\":\"" + mark + "\"}");
        String page = get(COMMON + "operation/getDbCommonColsByPage?rows=1000");
        assertTrue(page.contains(mark + "OWN"));
        // The quotes match the exact name, since the name ending in OWN also contains the mark.
        assertFalse(page.contains("\"" + mark + "\""));
    }

    @Test
    public void d6IndexesOnTheCreatedTable() throws Exception {
        // The table is created before its indexes are saved, so each saved index is built at once.
        String table = table(type("-1", mark), mark, "{\"colName\":\"CODE\",\"colType\":\"VARCHAR2\",\"colLength\":20}");
        get(TYPE + "createDbTable?id=" + table);
        assertEquals("success", saveIndex(table, "IXA" + mark, "CODE", "Normal").path("flag").asText());
        // A two-column index has one information_schema row per column, hence the count of 2
        // below.
        assertEquals("success", saveIndex(table, "IXB" + mark, "CODE, VERSION", "Bitmap").path("flag").asText());
        // One row per page sorted by name descending puts IXB first while records counts both.
        JsonNode page = json(get(INDEX + "getDbTableIndexsByPage?tableId=" + table + "&page=1&rows=1&sidx=indexName&sord=desc"));
        assertEquals(2, page.path("records").asInt());
        JsonNode b = page.path("rows").get(0);
        assertEquals("Bitmap", b.path("indexTypeName").asText());
        assertEquals("2", indexCount("IXB" + mark));

        // Deleting the index record also drops the physical index.
        assertEquals("success", json(post(INDEX + "delete/" + table, new String[] {b.path("id").asText()})).path("flag").asText());
        assertEquals("0", indexCount("IXB" + mark));
        assertEquals(1, json(get(INDEX + "getDbTableIndexsByPage?tableId=" + table)).path("records").asInt());
    }

    @Test
    public void d6GridSavedAgainAddsItsNewIndexesOrNoneOnFailure() throws Exception {
        String table = table(type("-1", mark), mark, "{\"colName\":\"CODE\",\"colType\":\"VARCHAR2\",\"colLength\":20}");
        get(TYPE + "createDbTable?id=" + table);
        saveIndex(table, "IXA" + mark, "CODE", "Normal");
        String a = json(get(INDEX + "getDbTableIndexsByPage?tableId=" + table)).path("rows").get(0).path("id").asText();
        // The grid is re-saved with the existing IXA, which carries its id, plus a new IXB; only
        // IXB needs building.
        assertEquals("success", json(form(INDEX + "save/" + table, "data", "[{\"id\":\"" + a + "\",\"indexName\":\"IXA" + mark
                + "\",\"indexCol\":\"CODE\",\"indexType\":\"Normal\"},{\"tableId\":\"" + table + "\",\"indexName\":\"IXB" + mark
                + "\",\"indexCol\":\"ID\",\"indexType\":\"Unique\"}]")).path("flag").asText());
        assertEquals("1", indexCount("IXB" + mark));

        // The second index names a column the table lacks, so the batch fails.
        form(INDEX + "save/" + table, "data", "[{\"indexName\":\"IXC" + mark + "\",\"indexCol\":\"CODE\",\"indexType\":\"Normal\"},"
                + "{\"indexName\":\"IXD" + mark + "\",\"indexCol\":\"NOPE\",\"indexType\":\"Normal\"}]");
        // The first index of the failed batch is not built either.
        assertEquals("0", indexCount("IXC" + mark));
    }

    @Test
    public void refusalsComeBackAsWorded() throws Exception {
        String table = table(type("-1", mark), mark, "{\"colName\":\"CODE\",\"colType\":\"VARCHAR2\",\"colLength\":20}");
        // An index on a column the table lacks is saved while the table is still uncreated.
        saveIndex(table, "IX" + mark, "NOPE", "Normal");
        String result = json(get(TYPE + "createDbTable?id=" + table)).path("result").asText();
        // Creation then fails with the database's own message, and no physical table is left
        // behind.
        assertTrue(result, result.contains("Key column 'NOPE' doesn't exist in table"));
        assertEquals("0", sql("select count(*) from information_schema.TABLES where TABLE_SCHEMA = DATABASE() and TABLE_NAME = 'DYN_" + mark + "'"));

        // Index names compare ignoring case, so the lowercase name clashes with the saved one and
        // the error repeats the name as sent.
        assertEquals("索引名:“ix" + mark + "”已经被使用！", saveIndex(table, "ix" + mark, "CODE", "Normal").path("error").asText());
        // Two names in one batch that differ only by case are refused as duplicates.
        JsonNode twice = json(form(INDEX + "save/" + table, "data", "[{\"indexName\":\"IXC" + mark + "\",\"indexCol\":\"CODE\",\"indexType\":\"Normal\"},"
                + "{\"indexName\":\"ixc" + mark + "\",\"indexCol\":\"ID\",\"indexType\":\"Normal\"}]"));
        assertEquals("failure", twice.path("flag").asText());
        assertEquals("索引名:“ixc" + mark + "”重复！", twice.path("error").asText());
    }

    private String type(String parentId, String name) throws Exception {
        form(TYPE + "addDbTableType", "formDataJson", "{\"parentId\":\"" + parentId + "\",\"name\":\"" + name + "\"}");
        // Finds the new category by name among the parent's children, since the reply of
        // addDbTableType is not read.
        for (JsonNode node : json(get(TYPE + "getDbTableTypeTree2?id=" + parentId))) {
            if (name.equals(node.path("name").asText())) {
                return node.path("id").asText();
            }
        }
        throw new AssertionError("no category " + name);
    }

    /** a table DYN_name with its columns (JSON objects), as the column screens save them */
    private String table(String type, String name, String... cols) throws Exception {
        String id = json(form(TYPE + "addDbTable", "formDataJson", "{\"tableName\":\"" + name + "\",\"tableComments\":\"" + name
                + "\",\"tableType\":\"" + type + "\"}")).path("id").asText();
        // tableId is inserted by rewriting each "{", which relies on the column objects having no
        // nested braces.
        post(COLS + "insertOrUpdateDbTableCol/v1", "[" + String.join(",", cols).replace("{", "{\"tableId\":\"" + id + "\",") + "]");
        // Registered before any physical creation, so the cleanup drops it whether or not the test
        // creates it.
        created.add("DYN_" + name);
        return id;
    }

    private JsonNode saveIndex(String table, String name, String cols, String type) throws Exception {
        return json(form(INDEX + "save/" + table, "data", "[{\"tableId\":\"" + table + "\",\"indexName\":\"" + name
                + "\",\"indexCol\":\"" + cols + "\",\"indexType\":\"" + type + "\"}]"));
    }

    private static JsonNode node(JsonNode nodes, String id) {
        for (JsonNode node : nodes) {
            if (id.equals(node.path("id").asText())) {
                return node;
            }
        }
        // The message includes the whole array to show what came back.
        throw new AssertionError("no node " + id + " in " + nodes);
    }

    private String indexCount(String index) throws Exception {
        return sql("select count(*) from information_schema.STATISTICS where TABLE_SCHEMA = DATABASE() and INDEX_NAME = '" + index + "'");
    }

    /** the first value of the statement's first row, null for statements without rows */
    private static String sql(String sql) throws Exception {
        // Uses the jdbc.url system property when set, else a local default.
        try (Connection c = DriverManager.getConnection(System.getProperty("jdbc.url", "jdbc:mariadb://127.0.0.1:3306/eform"), "root", "");
             Statement s = c.createStatement()) {
            // execute returns false for statements without a result set, such as DROP, which then
            // give null.
            if (!s.execute(sql)) {
                return null;
            }
            try (ResultSet rs = s.getResultSet()) {
                return rs.next() ? rs.getString(1) : null;
            }
        }
    }
}

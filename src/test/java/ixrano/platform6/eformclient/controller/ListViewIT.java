/*
 * Builds a table type, a table and four columns through the storage-model endpoints, fills the
 * table with a three-level tree by JDBC, and imports a view over it. The tests then read that
 * view's tree grid, data list and export log. Every name comes from MARK, so repeated runs do not
 * collide. The table is dropped after the class. Six rows belong to ORG_ROOT and x1 belongs to
 * ORG_BRANCH, and x1 never appears in any result the tests check.
 */
package ixrano.platform6.eformclient.controller;

import static ixrano.platform6.test.Http.form;
import static ixrano.platform6.test.Http.get;
import static ixrano.platform6.test.Http.json;
import static ixrano.platform6.test.Http.post;
import static ixrano.platform6.test.Http.upload;
import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * A list view imported through the model screens over a table holding a three-level tree (created through the
 * storage-model screens): tree grid (C2), data list (C3), export log (C6).
 */
public class ListViewIT {

    private static final String MANAGE = "/platform/eform/bpmsManageController/";
    private static final String TREE = "/platform/eform/treeGridController/";
    /**
     * MARK serves as the table type name, the table name (stored as DYN_+MARK) and the view code.
     * VIEW prefixes it with "v" to form the view id.
     */
    private static final String MARK = "IT" + System.nanoTime();
    private static final String VIEW = "v" + MARK;

    @BeforeClass
    public static void viewOverTree() throws Exception {
        String dbm = "/platform/db/dbTableManageController/";
        form(dbm + "addDbTableType", "formDataJson", "{\"parentId\":\"-1\",\"name\":\"" + MARK + "\"}");
        // Scans the root's child types for the one named MARK and keeps the last match. If there
        // is no match, type stays empty.
        String type = "";
        for (JsonNode node : json(get(dbm + "getDbTableTypeTree2?id=-1"))) {
            type = MARK.equals(node.path("name").asText()) ? node.path("id").asText() : type;
        }
        // The new table's id is read from the reply and used as dbid in the schema below.
        String table = json(form(dbm + "addDbTable", "formDataJson", "{\"tableName\":\"" + MARK + "\",\"tableType\":\"" + type + "\"}")).path("id").asText();
        // Each "{" in the literal starts one column object, so the replace puts tableId into all
        // four columns before the single quotes become double quotes. ID and ORG_IDENTITY, which
        // the insert below uses, are not among the posted columns.
        post("/api/platform6/db/dbtablecol/DbTableColRest/insertOrUpdateDbTableCol/v1", ("[{'colName':'NAME','colType':'VARCHAR2','colLength':20},"
                + "{'colName':'CODE','colType':'VARCHAR2','colLength':20},{'colName':'PARENT_ID','colType':'VARCHAR2','colLength':50},"
                + "{'colName':'NOTE','colType':'CLOB'}]").replace("{", "{'tableId':'" + table + "',").replace('\'', '"'));
        // A result of "1" means the physical table DYN_+MARK now exists, which the JDBC insert
        // needs.
        assertEquals("1", json(get(dbm + "createDbTable?id=" + table)).path("result").asText());
        // A PARENT_ID of -1 marks a root. The tree is r1→r1a→r1a1, r1→r1b and r2→r2a, and only
        // r1a1 has a NOTE.
        sql("insert into DYN_" + MARK + " (ID, NAME, CODE, PARENT_ID, NOTE, ORG_IDENTITY) values ('r1','华北','HB','-1',null,'ORG_ROOT'),"
                + "('r2','华东','HD','-1',null,'ORG_ROOT'),('r1a','北京','BJ','r1',null,'ORG_ROOT'),('r1b','天津','TJ','r1',null,'ORG_ROOT'),"
                + "('r1a1','海淀','HDQ','r1a','高校多','ORG_ROOT'),('r2a','上海','SH','r2',null,'ORG_ROOT'),('x1','别处','XX','-1',null,'ORG_BRANCH')");
        // The tree grid tg links ID to PARENT_ID. Its filter binds parameter "code" with a like
        // match on CODE to parameter area a1, which is what a comparameter {"a1":{"code":...}}
        // feeds. The data list dl shows NAME only.
        String schema = "<view><treegrid id=\"tg\" dbid=\"" + table + "\" idcol=\"ID\" parentcol=\"PARENT_ID\"><column colName=\"NAME\"/>"
                + "<column colName=\"CODE\"/><dataFilter><filter colName=\"CODE\" paraName=\"code\" opt=\"like\"/></dataFilter>"
                + "<parameterArea paraareaid=\"a1\"/></treegrid><datalist id=\"dl\" dbid=\"" + table + "\"><column colName=\"NAME\"/></datalist></view>";
        // The schema is sent as Base64 of its UTF-8 bytes inside serialized EformViewInfo XML.
        String xml = "<list><ixrano.platform6.eformbpms.dto.EformViewInfo><id>" + VIEW + "</id><viewCode>" + MARK + "</viewCode>"
                + "<viewName>" + MARK + "</viewName><viewStyle>bootstrap</viewStyle><currentVersion>V1</currentVersion><viewSchema>"
                + Base64.getEncoder().encodeToString(schema.getBytes(StandardCharsets.UTF_8)) + "</viewSchema></ixrano.platform6.eformbpms.dto.EformViewInfo></list>";
        // The component id "c"+MARK is the key the export log test filters on.
        assertEquals("OK", json(upload(MANAGE + "importViewXml", "xmlFile", "view.xml", xml, "eformComponentId", "c" + MARK)).path("status").asText());
    }

    @AfterClass
    public static void dropTable() throws Exception {
        sql("DROP TABLE IF EXISTS DYN_" + MARK);
    }

    private static void sql(String sql) throws Exception {
        // The jdbc.url system property overrides the local default.
        try (Connection c = DriverManager.getConnection(System.getProperty("jdbc.url", "jdbc:mariadb://127.0.0.1:3306/eform"), "root", "")) {
            c.createStatement().execute(sql);
        }
    }

    /** the tree grid's rows as "level parent ID isLeaf/expanded" */
    private static List<String> tree(String query, String... fields) throws Exception {
        List<String> rows = new ArrayList<>();
        // The query starts with the level count and "?", so fixed parameters are appended with
        // "&". For example, tree("1?nodeid=r1&n_level=0") requests
        // gettree/1?nodeid=r1&n_level=0&viewid=…. Rows are sorted by CODE ascending.
        for (JsonNode row : json(form(TREE + "gettree/" + query + "&viewid=" + VIEW + "&tableComponentid=tg&isbpm=N&sidx=CODE&sord=asc", fields)).path("rows")) {
            // A missing or null parent is printed as "null".
            rows.add(row.path("level").asInt() + " " + row.path("parent").asText(null) + " " + row.path("ID").asText() + " "
                    + row.path("isLeaf").asBoolean() + "/" + row.path("expanded").asBoolean());
        }
        return rows;
    }

    @Test
    public void treeGridExpandsLevelByLevelAndGivesRowData() throws Exception {
        // With level 1, only the roots come back, ordered by CODE: HB (r1) before HD (r2).
        assertEquals("[0 null r1 false/false, 0 null r2 false/false]", tree("1?").toString());
        // Expanding r1 gives BJ then TJ. r1b has no children, so it is a leaf.
        assertEquals("[1 r1 r1a false/false, 1 r1 r1b true/false]", tree("1?nodeid=r1&n_level=0").toString());
        assertEquals("[2 r1a r1a1 true/false]", tree("1?nodeid=r1a&n_level=1").toString());
        // The extended data returns columns the grid does not show, such as NOTE and PARENT_ID.
        JsonNode ext = json(get(TREE + "getTreeGridExtData?viewid=" + VIEW + "&tableComponentid=tg&id=r1a1")).get(0);
        assertEquals("高校多", ext.path("NOTE").asText());
        assertEquals("r1a", ext.path("PARENT_ID").asText());
    }

    @Test
    public void treeLevelsAtOnceSearchAndFilter() throws Exception {
        // With 3 in the path, every level loads at once, in depth-first order, and each non-leaf
        // comes back expanded.
        assertEquals("[0 null r1 false/true, 1 r1 r1a false/true, 2 r1a r1a1 true/false, 1 r1 r1b true/false, 0 null r2 false/true,"
                + " 1 r2 r2a true/false]", tree("3?").toString());
        // a match comes with its ancestors up to the root, opened
        assertEquals("[0 null r1 false/true, 1 r1 r1a false/true, 2 r1a r1a1 true/false]", tree("1?isSearch=Y", "keyWord", "{\"NAME\":\"淀\"}").toString());
        // CODE like D: at the root level HD matches and HB does not, so only r2 remains.
        assertEquals("[0 null r2 false/false]", tree("1?", "comparameter", "{\"a1\":{\"code\":\"D\"}}").toString());
        // An unknown component gives an empty JSON object, not an HTTP error.
        assertEquals("{}", form(TREE + "gettree/1?viewid=" + VIEW + "&tableComponentid=nope&isbpm=N"));
    }

    @Test
    public void dataListPagesWithOrderAndKeyword() throws Exception {
        String list = "/platform/eform/bpmsEformDataListController/dataOperating/selectDataListData/" + VIEW + "/dl/N/V1";
        // There are six ORG_ROOT rows at 4 per page, so 2 pages. Sorted by CODE descending they
        // run TJ, SH, HDQ, HD, HB, BJ, so page 2 is r1 and r1a.
        JsonNode page = json(form(list + "?page=2&rows=4", "orderBy", "CODE desc"));
        assertEquals(6, page.path("records").asInt());
        assertEquals(2, page.path("total").asInt());
        assertEquals("[{\"ID\":\"r1\",\"NAME\":\"华北\"},{\"ID\":\"r1a\",\"NAME\":\"北京\"}]", page.path("rows").toString());
        // keyWord: any of the columns; param: all of them
        assertEquals(2, json(form(list, "keyWord", "{\"NAME\":\"海\",\"CODE\":\"SH\"}")).path("records").asInt());
        assertEquals(1, json(form(list, "param", "{\"NAME\":\"海\",\"CODE\":\"SH\"}")).path("records").asInt());
    }

    @Test
    public void exportLogPagesExports() throws Exception {
        get(MANAGE + "exportViewXml/" + VIEW);
        get(MANAGE + "exportViewXml/" + VIEW);
        // Two exports at one row per page give 2 records on 2 pages.
        JsonNode page = json(form("/platform/eform/bpmsComponentExportLogController/getLogPage?page=2&rows=1&sidx=exportDate&sord=asc",
                "param", "{\"componentId\":\"c" + MARK + "\",\"exportDate\":\"2020-01-01 12:30\"}"));
        assertEquals(2, page.path("records").asInt());
        assertEquals(2, page.path("total").asInt());
        assertEquals("view", page.path("rows").get(0).path("exportType").asText());
        assertEquals("管理员", page.path("rows").get(0).path("userName").asText());
    }
}

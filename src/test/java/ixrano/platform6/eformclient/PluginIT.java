/*
 * Exercises the form-control endpoints over HTTP, checking answers against rows written straight
 * into the database. The static sql helper opens a JDBC connection for each statement, and equip
 * inserts demo equipment rows. table() builds a storage table through the storage-model screens
 * and records its physical name in the shared static TABLES list. An AfterClass step drops those
 * tables and deletes the equipment rows. refused expects a call to throw an IOException whose
 * message holds a given text.
 */
package ixrano.platform6.eformclient;

import static ixrano.platform6.eformclient.BpmsDesignIT.col;
import static ixrano.platform6.eformclient.BpmsDesignIT.formXml;
import static ixrano.platform6.eformclient.BpmsDesignIT.importXml;
import static ixrano.platform6.eformclient.BpmsDesignIT.tableXml;
import static ixrano.platform6.eformclient.BpmsDesignIT.viewXml;
import static ixrano.platform6.test.Http.form;
import static ixrano.platform6.test.Http.get;
import static ixrano.platform6.test.Http.json;
import static ixrano.platform6.test.Http.post;
import static ixrano.platform6.test.Http.upload;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.commons.lang3.StringUtils;
import org.junit.AfterClass;
import org.junit.Test;

import com.fasterxml.jackson.databind.JsonNode;

/** Form controls (P1-P9) through the started program */
public class PluginIT {

    static final String P = "/platform/eform/plugin/";

    /**
     * Shared across test instances, so tables made by any test are dropped once after the whole
     * class.
     */
    private static final List<String> TABLES = new ArrayList<>();

    /**
     * JUnit 4 creates a new instance for each test method, so each test gets its own mark.
     */
    private final String mark = "IT" + System.nanoTime();

    @AfterClass
    public static void dropRows() throws Exception {
        // Equipment ids are "pl" + code, and codes start with a mark such as "IT123…", so every
        // such id begins "plIT".
        sql("delete from DEMO_EQUIP where ID like 'plIT%'");
        for (String table : TABLES) {
            sql("drop table if exists " + table);
        }
    }

    @Test
    public void p1ServerClassesAnswer() throws Exception {
        assertEquals("测试流程意见", form(P + "drawIdeaStyleData", "data", "{}", "drawClass", "ixrano.platform6.eformclient.demo.TestOpinion"));
        // A draw class that does not fit the expected type makes the server answer HTTP 500.
        refused(() -> form(P + "drawIdeaStyleData", "data", "{}", "drawClass", "ixrano.platform6.eformclient.demo.TestString"), "HTTP 500");
        assertEquals("控件计算测试值", form(P + "getVirtualValue", "pageParams", "{}", "domId", "d",
                "calculateClass", "ixrano.platform6.eformclient.demo.TestCalculateValue"));
        // The transfer class turns an equipment id into its code; equip(mark, mark) gives id "pl"
        // + mark and code mark.
        assertEquals(mark, form(P + "transferColumn", "classname", "ixrano.platform6.eform.tutorial.TransEformEquip", "value", equip(mark, mark)));
        assertTrue(get(P + "getAllMarcos").contains("\"_userId\""));
    }

    @Test
    public void p2PhotoFromSessionFromRowOrDefault() throws Exception {
        String table = table();
        // The default picture is read as UTF-8 text, the same way get returns the response, so the
        // two strings compare directly.
        String blank = new String(Files.readAllBytes(Paths.get("src/main/webapp/static/images/platform/eform/morentupian.png")), UTF_8);
        // photo points at a record with no stored row, and saved points at the row "row" inserted
        // below.
        String photo = "eformId=" + mark + "&photoId=PHOTOphoto&tableId=" + table + "&id=" + mark;
        String saved = "eformId=row&photoId=PHOTOphoto&tableId=" + table + "&id=row";
        // Before any upload the control falls back to the default picture, and getPhotoType says
        // "defaultPic".
        assertEquals(blank, get(P + "getPhoto?" + photo));
        assertEquals("defaultPic", form(P + "getPhotoType?" + photo));

        // The uploaded bytes are just the mark text; they are held in the session under the eform
        // id and photo id.
        assertTrue(upload(P + "upPhoto", "eform_add_photo", "a.png", mark, "photoId", "PHOTOphoto", "photo_eformId", mark).contains("\"success\":true"));
        assertEquals("session", form(P + "getPhotoType?" + photo));
        assertEquals(mark, get(P + "getPhoto?" + photo));

        // Once the row holds PHOTO bytes, the type becomes "db" and getPhoto returns those bytes.
        sql("insert into DYN_" + mark + " (ID, PHOTO) values ('row', ?)", mark.getBytes(UTF_8));
        assertEquals("db", form(P + "getPhotoType?" + saved));
        assertEquals(mark, get(P + "getPhoto?" + saved));

        // the error page is written in Latin-1: the Chinese of the messages comes as '?'
        refused(() -> upload(P + "upPhoto", "eform_add_photo", "a.txt", mark, "photoId", "p", "photo_eformId", mark), ".jpg, .png, .gif, .bmp</title>");
        // 1024001 bytes is one over 1000 × 1024, just past the 1000 KB limit quoted in the error.
        refused(() -> upload(P + "upPhoto", "eform_add_photo", "a.png", StringUtils.repeat('x', 1024001), "photoId", "p", "photo_eformId", mark),
                "1000 KB</title>");
        // Crop values sent with a body that is not an image end in HTTP 500.
        refused(() -> upload(P + "upPhoto", "eform_add_photo", "a.png", mark, "photoId", "p", "photo_eformId", mark,
                "x", "0", "y", "0", "width", "1", "height", "1"), "HTTP 500");
    }

    @Test
    public void p3DbFieldValueOfARelatedRow() throws Exception {
        String table = table();
        // The doubled quote stores the parent id p'1, so the lookup must handle a quote in the
        // value.
        sql("insert into DYN_" + mark + " (ID, PARENT_ID, NOTE) values ('r', 'p''1', '备注')");
        String[] ask = {"db_tableId", table, "db_tableName", "DYN_" + mark, "db_colName", "NOTE", "db_fk", "PARENT_ID", "id", "p'1"};
        assertEquals("备注", form(P + "getDbfieldValue", ask));
        // ask[9] is the value of "id"; an empty id returns an empty answer.
        ask[9] = "";
        assertEquals("", form(P + "getDbfieldValue", ask));
        // A backslash in the key goes through a bound parameter, and the lookup must still find
        // the row.
        sql("insert into DYN_" + mark + " (ID, PARENT_ID, NOTE) values ('r2', ?, '路径')", "C:\\");
        ask[9] = "C:\\";
        assertEquals("路径", form(P + "getDbfieldValue", ask));
    }

    @Test
    public void p4SecretLevelsOfTheUserAndTooLowUsers() throws Exception {
        JsonNode levels = json(get(P + "getSecretBox")).path("lookup");
        // The secret box offers exactly the codes 1 to 4 in order.
        assertEquals(Arrays.asList("1", "2", "3", "4"), levels.findValuesAsText("lookupCode"));
        // At level 3 one of the two selected users is reported by name as too low; at level 2 msg
        // is empty.
        assertEquals("【张三】的人员密级错误！", json(form(P + "checkUserSecret", "secretLevelValue", "3", "selectedList", "u-admin;u-clerk")).path("msg").asText());
        assertEquals("", json(form(P + "checkUserSecret", "secretLevelValue", "2", "selectedList", "u-admin;u-clerk")).path("msg").asText());
    }

    @Test
    public void p5FormBoxShowsAnImportedFormWithItsRow() throws Exception {
        String table = "DYN_P" + mark, form = "PF" + mark;
        assertEquals("OK", importXml("importDbXml", tableXml(table, "盒", col(table, "PARENT_ID", "VARCHAR2", "N")), "dbTableTypeId", "IT_TYPE")
                .path("status").asText());
        TABLES.add(table);
        assertEquals("OK", importXml("importEformXml", formXml(form, table, "盒"), "eformComponentId", "c" + mark).path("status").asText());
        // The row's PARENT_ID is the mark, which the form box then looks up as businessId through
        // the PARENT_ID column.
        sql("insert into " + table + " (ID, TITLE, PARENT_ID) values ('r" + mark + "', '标题', ?)", mark);
        JsonNode box = json(form(P + "getFormBox/default/" + form + "/PARENT_ID?businessId=" + mark, "pageParams", "{}"));
        assertEquals("<p>盒<input name=\"TITLE\"></p>", box.path("content").asText());
        // comid is the id of the found row, and data holds its columns.
        assertEquals("r" + mark, box.path("comid").asText());
        assertEquals("标题", box.path("data").path("TITLE").asText());
        // The same lookup also works with no pageParams sent.
        assertEquals("标题", json(form(P + "getFormBox/default/" + form + "/PARENT_ID?businessId=" + mark)).path("data").path("TITLE").asText());
    }

    @Test
    public void p6DictionarySelectConfigsPagesAndSearch() throws Exception {
        JsonNode list = json(get(P + "getXmlList")).path("xmlList");
        // demoEquip.xml must be the first config listed.
        assertEquals("demoEquip.xml", list.findValuesAsText("id").get(0));
        assertTrue(get(P + "getDictionaryTableSetting?xml=demoEquip.xml").contains("getDictionaryTableInfo"));
        assertTrue(get(P + "getDictionaryGridSetting?xml=demoEquip.xml").contains("&#034;field&#034;:&#034;EQUIP_CODE&#034;"));
        assertTrue(get(P + "toDictionarySelect").contains("dictionarySelect"));
        assertTrue(get(P + "toDictionaryMutiSelect").contains("getXmlList"));

        equip(mark + "A", "车床" + mark);
        equip(mark + "B", "铣床" + mark);
        String sql = "select ID, EQUIP_CODE, EQUIP_NAME from DEMO_EQUIP order by EQUIP_CODE";
        // getDictionaryTableInfo takes the query URL-encoded and then Base64-encoded, while
        // getDictionaryGridInfo below takes it as plain text.
        String encoded = Base64.getEncoder().encodeToString(URLEncoder.encode(sql, "UTF-8").getBytes(UTF_8));
        String search = "[{\"name\":\"EQUIP_CODE\",\"filter\":true},{\"name\":\"EQUIP_NAME\",\"filter\":true}]";
        // keyWord mark matches both new codes. With one row per page ordered by code, page 2 holds
        // the "B" row, and records counts both matches.
        JsonNode page = json(form(P + "getDictionaryTableInfo", "sql", encoded, "keyWord", mark, "mapParam", search, "page", "2", "rows", "1"));
        assertEquals(2, page.path("records").asInt());
        assertEquals(mark + "B", page.path("rows").get(0).path("EQUIP_CODE").asText());
        // Searching by the second name matches only one row.
        JsonNode found = json(form(P + "getDictionaryGridInfo", "sql", sql, "keyWord", "铣床" + mark, "mapParam", search));
        assertEquals(1, found.path("total").asInt());
    }

    @Test
    public void p7DataSourceTreeAndColumnsOfASql() throws Exception {
        JsonNode tree = json(get(P + "getDataTree/tree"));
        assertEquals("本地数据源", tree.get(0).path("text").asText());
        // The second tree node has children with ids 2 and 3; expanding id 2 gives "db-eform".
        assertEquals("[2, 3]", tree.get(1).path("children").findValuesAsText("id").toString());
        assertEquals("db-eform", json(get(P + "getDataTree/tree?id=2")).get(0).path("id").asText());

        String sql = "select EQUIP_CODE, EQUIP_NAME NAME from DEMO_EQUIP where CREATED_BY = _userId";
        // The _userId macro in the query still lets the column names be read, and the alias NAME
        // replaces EQUIP_NAME.
        assertEquals("[\"EQUIP_CODE\",\"NAME\"]", json(form(P + "getTargetNameBySql", "queryStatement", sql, "dataType", "-1"))
                .path("queryFieldList").toString());
        assertEquals("[\"EQUIP_CODE\",\"NAME\"]", json(form(P + "getTargetNameBySql", "queryStatement", sql, "dataType", "2", "dataId", "db-eform"))
                .path("queryFieldList").toString());
        // A union inside a scalar subquery still yields the single outer column A.
        assertEquals("[\"A\"]", json(form(P + "getTargetNameBySql", "queryStatement", "select (select 1 union select 2) as A", "dataType", "-1"))
                .path("queryFieldList").toString());
        // A semicolon or an empty query is refused with an error message instead of columns.
        assertEquals("查询语句不能包含分号！", json(form(P + "getTargetNameBySql", "queryStatement", "select 1; select 2", "dataType", "-1"))
                .path("error").asText());
        assertEquals("查询语句为空！", json(form(P + "getTargetNameBySql", "queryStatement", "", "dataType", "-1")).path("error").asText());
    }

    @Test
    public void p8ListViewPageCheckedAndWritten() throws Exception {
        assertEquals("OK", importXml("importViewXml", viewXml("PV" + mark), "eformComponentId", "c" + mark).path("status").asText());
        // A page for an imported view checks as "success" and names the path of a JSP that is then
        // served.
        JsonNode page = json(get(P + "checkViewPage/PV" + mark));
        assertEquals("success", page.path("flag").asText());
        assertTrue(get("/" + page.path("path").asText() + ".jsp").contains("<table id=\"g1\"></table>"));
        // An unknown view id answers "error".
        assertEquals("error", json(get(P + "checkViewPage/none" + mark)).path("flag").asText());
    }

    @Test
    public void p9CustomSelectRowsOfTheSelectedIds() throws Exception {
        String a = equip(mark + "A", mark), b = equip(mark + "B", mark);
        // The reply's rows field is itself a JSON string, so it is parsed a second time; the ids
        // are joined by commas in the path.
        JsonNode rows = json(json(form(P + "getInitCustomInfo/DEMO_EQUIP_SELECT/" + a + "," + b)).path("rows").asText());
        assertEquals(Arrays.asList(mark + "A", mark + "B"), rows.findValuesAsText("EQUIP_CODE"));
        // An unknown custom-select code answers "failure".
        assertEquals("failure", json(form(P + "getInitCustomInfo/NONE/" + a)).path("flag").asText());
    }

    /** a demo equipment row; its id */
    static String equip(String code, String name) throws Exception {
        // The "pl" prefix is what lets dropRows find and delete these rows.
        String id = "pl" + code;
        sql("insert into DEMO_EQUIP (ID, EQUIP_CODE, EQUIP_NAME) values (?, ?, ?)", id, code, name);
        return id;
    }

    /** the table DYN_&lt;mark&gt; (ID, PHOTO blob, PARENT_ID, NOTE) made through the storage-model screens; its id */
    private String table() throws Exception {
        // The table is registered under the mark as its name; the physical table created below is
        // DYN_ + mark.
        String id = json(form("/platform/db/dbTableManageController/addDbTable", "formDataJson", "{\"tableName\":\"" + mark + "\"}"))
                .path("id").asText();
        // The replace puts the new table id at the start of each of the three column objects
        // before they are sent.
        post("/api/platform6/db/dbtablecol/DbTableColRest/insertOrUpdateDbTableCol/v1", ("[{\"colName\":\"PHOTO\",\"colType\":\"BLOB\"},"
                + "{\"colName\":\"PARENT_ID\",\"colType\":\"VARCHAR2\",\"colLength\":20},{\"colName\":\"NOTE\",\"colType\":\"VARCHAR2\","
                + "\"colLength\":20}]").replace("{", "{\"tableId\":\"" + id + "\","));
        get("/platform/db/dbTableManageController/createDbTable?id=" + id);
        // Registered only after creation, so the class cleanup drops it.
        TABLES.add("DYN_" + mark);
        return id;
    }

    static void refused(Callable<?> call, String message) throws Exception {
        // fail throws an AssertionError, which the IOException catch does not take, so a call that
        // succeeds still fails the test.
        try {
            call.call();
            fail("not refused: " + message);
        } catch (IOException e) {
            assertTrue(e.getMessage(), e.getMessage().contains(message));
        }
    }

    static void sql(String sql, Object... values) throws Exception {
        // The jdbc.url system property overrides the default eform database.
        try (Connection c = DriverManager.getConnection(System.getProperty("jdbc.url", "jdbc:mariadb://127.0.0.1:3306/eform"), "root", "");
             PreparedStatement s = c.prepareStatement(sql)) {
            // The values bind in order to the ? marks, starting at index 1.
            for (int i = 0; i < values.length; i++) {
                s.setObject(i + 1, values[i]);
            }
            s.execute();
        }
    }
}

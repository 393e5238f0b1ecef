/*
 * Runs form records end to end through the BpmsControlRest API and a few portal pages. The class
 * setup imports a main and a sub storage table and a workflow form into a new module, and attaches
 * the tutorial event class to the form's insert button. It also saves a demo equipment row whose
 * id every project record carries. The tests then use static helpers that build request bodies:
 * save gives the saveBpm body, add extends it with workflow fields for addBpm, and call posts and
 * unwraps the reply. All names derive from one per-run MARK, so the setup must run before any
 * test. Two tests also open a JDBC connection to the eform2 database to create tables and check
 * rows there.
 */
package ixrano.platform6.eformclient;

import static ixrano.platform6.eformclient.BpmsDesignIT.b64;
import static ixrano.platform6.eformclient.BpmsDesignIT.col;
import static ixrano.platform6.eformclient.BpmsDesignIT.importXml;
import static ixrano.platform6.eformclient.BpmsDesignIT.tableXml;
import static ixrano.platform6.eformclient.BpmsManageIT.category;
import static ixrano.platform6.eformclient.BpmsManageIT.module;
import static ixrano.platform6.eformclient.BpmsManageIT.root;
import static ixrano.platform6.test.Http.form;
import static ixrano.platform6.test.Http.get;
import static ixrano.platform6.test.Http.json;
import static ixrano.platform6.test.Http.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import com.fasterxml.jackson.databind.JsonNode;

/** Saving, loading, copying and deleting a form record with its sub rows and workflow (R2), on the default data source and on eform2, with the tutorial hooks (T3) */
public class FormDataIT {

    /**
     * call appends the endpoint path, such as "addBpm/v1", to this base.
     */
    private static final String REST = "/api/platform6/eformclient/BpmsControlRest/";
    /**
     * nanoTime written in base 36 and upper-cased gives a short unique tag; for example 46655
     * becomes "ZZZ".
     */
    private static final String MARK = Long.toString(System.nanoTime(), 36).toUpperCase();
    /**
     * The form's single version is later addressed as FORM + "V1", both in the button setup and in
     * importForm.
     */
    private static final String MAIN = "DYN_P" + MARK, SUB = "DYN_Q" + MARK, FORM = "R" + MARK;
    /**
     * Both are set once in projectForm: add reads equipId and importForm reads component.
     */
    private static String equipId, component;

    /** a project form: unique title, two CLOB columns, an equipment url-box, a date and a sub grid of members */
    @BeforeClass
    public static void projectForm() throws Exception {
        // A fresh category under the root, named by MARK, holds the module "m" that receives the
        // imported forms.
        component = module(category(root(), MARK), "m");
        // The main table gets two CLOB columns, the equipment id and a date; every import must
        // answer status "OK" or the setup stops.
        assertEquals("OK", importXml("importDbXml", tableXml(MAIN, "项目", col(MAIN, "PRO_MANAGER", "CLOB", "N")
                + col(MAIN, "PRO_DEPT", "CLOB", "N") + col(MAIN, "EQUIP_ID", "VARCHAR2", "N") + col(MAIN, "START_DATE", "DATE", "N")),
                "dbTableTypeId", "IT_TYPE").path("status").asText());
        assertEquals("OK", importXml("importDbXml", tableXml(SUB, "成员", col(SUB, "FORM_ID", "VARCHAR2", "N")),
                "dbTableTypeId", "IT_TYPE").path("status").asText());
        // The design marks TITLE unique, and its collabel is the name the duplicate-title error
        // quotes. EQUIP_ID gets the equipment transfer class, and the sub grid links rows to the
        // record through FORM_ID.
        String content = "<div class=\"mce-content-body\"><div class=\"eform-table\" id=\"main\"><input domtype=\"text-box\" "
                + "colname=\"TITLE\" collabel=\"项目名称\" colisunique=\"Y\"><input colname=\"PRO_MANAGER\"><input colname=\"PRO_DEPT\">"
                + "<input domtype=\"url-box\" colname=\"EQUIP_ID\" userdefinedclass=\"ixrano.platform6.eform.tutorial.TransEformEquip\">"
                + "<input domtype=\"date-box\" colname=\"START_DATE\"><table class=\"eform-subtable\" subtablename=\"" + SUB
                + "\" fkcolname=\"FORM_ID\"><tr><td colname=\"TITLE\" elementtype=\"text\"></td></tr></table></div></div>";
        assertEquals("OK", importForm(FORM, MAIN, content));
        // Buttons are keyed by the form version id; the tutorial event on insert is what adds the
        // DYN_PRO_MEMBER row checked in the last test.
        form("/platform/eform/custom/save", "tableId", FORM + "V1", "data",
                "[{\"buttonCode\":\"insert\",\"eventClass\":\"ixrano.platform6.eform.tutorial.EventEformTutorial\"}]");
        // The saved equipment has code "EQ" + MARK, which the transfer class later shows as
        // EQUIP_IDName.
        String demo = "/platform/eform/tutorial/demoequip/DemoEquipController/operation/";
        form(demo + "save", "data", "{\"id\":\"\",\"equipCode\":\"EQ" + MARK + "\",\"equipName\":\"" + MARK + "\"}");
        // The param is URL-encoded JSON filtering by equipment name, and the first row of the page
        // holds the new equipment's id.
        equipId = json(get(demo + "getDemoEquipsByPage?param=%7B%22equipName%22:%22" + MARK + "%22%7D")).path("rows").get(0).path("id").asText();
    }

    /** a workflow form on the table with the design given, imported into the module */
    private static String importForm(String formId, String table, String content) throws Exception {
        // One import carries the form info, which is workflow-enabled with current version V1 and
        // stored on the given table, and its V1 tab form whose design is Base64-encoded by b64.
        return importXml("importEformXml", "<list><ixrano.platform6.eformbpms.dto.EformFormInfo><id>" + formId + "</id><formCode>"
                + formId + "</formCode><formName>项目" + formId + "</formName><currentVersion>V1</currentVersion><dataSourceId>" + table
                + "</dataSourceId><isBpm>Y</isBpm></ixrano.platform6.eformbpms.dto.EformFormInfo><list><ixrano.platform6.eform.dto.EformTabForm>"
                + "<id>" + formId + "V1</id><formId>" + formId + "</formId><tableId>" + table + "</tableId><formContent>" + b64(content)
                + "</formContent><attribute08>V1</attribute08></ixrano.platform6.eform.dto.EformTabForm></list></list>",
                "eformComponentId", component).path("status").asText();
    }

    /**
     * Every call fails the test at once unless retCode is "200"; only responseBody is handed back
     * to the caller.
     */
    private static JsonNode call(String path, Object body) throws Exception {
        JsonNode reply = json(post(REST + path, body));
        assertEquals("200", reply.path("retCode").asText());
        return reply.path("responseBody");
    }

    /**
     * Every save and add sends version V1 with an empty urlParam map.
     */
    private static Map<String, Object> page() {
        Map<String, Object> pageParams = new HashMap<>();
        pageParams.put("version", "V1");
        pageParams.put("urlParam", new HashMap<>());
        return pageParams;
    }

    /** addBpm of a new project with two members */
    private static JsonNode add(String id, String title) throws Exception {
        // The sub rows travel as a JSON string, not a nested map, keyed by the sub table name:
        // here two members titled "a" and "b".
        Map<String, Object> data = new HashMap<>();
        data.put("TITLE", title);
        data.put("PRO_MANAGER", "张三");
        data.put("PRO_DEPT", "办公室");
        data.put("EQUIP_ID", equipId);
        data.put("START_DATE", "2024-05-01");
        data.put("subTableData", "{\"" + SUB + "\":[{\"TITLE\":\"a\"},{\"TITLE\":\"b\"}]}");
        return add(FORM, id, data);
    }

    /** addBpm of a new record of the form */
    private static JsonNode add(String formId, String id, Object data) throws Exception {
        // An addBpm body is the saveBpm body plus the process definition, user and department that
        // start the workflow.
        Map<String, Object> body = save(formId, id, data);
        body.put("defineId", "pd-approve");
        body.put("userId", "u-admin");
        body.put("deptId", "d-office");
        return call("addBpm/v1", body);
    }

    /** the saveBpm body of a record of the form */
    private static Map<String, Object> save(String formId, String id, Object data) {
        // The caller passes the map or JsonNode of column values as tableDataMap.
        Map<String, Object> body = new HashMap<>();
        body.put("id", id);
        body.put("formId", formId);
        body.put("orgId", "ORG_ROOT");
        body.put("langcode", "zh_CN");
        body.put("pageParams", page());
        body.put("tableDataMap", data);
        return body;
    }

    private static JsonNode rows(String table, String col, String value) throws Exception {
        // The filter matches one column against a value compared as VARCHAR, and the reply is the
        // array of matching rows.
        return call("getDataList/v1", json("{\"tableName\":\"" + table + "\",\"tableColDataList\":[{\"colName\":\"" + col
                + "\",\"colValue\":\"" + value + "\",\"colJdbcType\":\"VARCHAR\"}]}"));
    }

    /** the workflow instance of the record among the portal's running e-form instances, null when there is none */
    private static JsonNode instance(String id) throws Exception {
        // Each entry of the eformwf array is matched by businessId. A missing array iterates as
        // empty, so that case also yields null.
        for (JsonNode wf : json(get("/platform/eform/bpmsStatisticsController/getEformModuleCount")).path("eformwf")) {
            if (id.equals(wf.path("businessId").asText())) {
                return wf;
            }
        }
        return null;
    }

    @Test
    public void aFormRecordIsSavedWithItsWorkflowLoadedCopiedAndDeletedWithItsSubRows() throws Exception {
        String id = MARK + "A";
        JsonNode added = add(id, "甲" + MARK);
        // The reply text becomes the failure message, so a server error shows in the test report.
        assertFalse(added.toString(), added.has("error"));
        String instance = added.path("startResult").path("processInstanceId").asText();
        assertFalse(instance.isEmpty());

        // The save sends only TITLE; the load below shows PRO_MANAGER and START_DATE kept, so
        // untouched columns survive a partial save.
        assertFalse(call("saveBpm/v1", save(FORM, id, json("{\"TITLE\":\"乙" + MARK + "\"}"))).has("error"));

        JsonNode loaded = call("getDataByFormId/" + FORM + "/V1/" + id + "/v1", new HashMap<>());
        assertEquals("乙" + MARK, loaded.path("TITLE").asText());
        assertEquals("张三", loaded.path("PRO_MANAGER").asText());
        assertEquals("2024-05-01", loaded.path("START_DATE").asText());
        // Sub rows are fetched by FORM_ID equal to the record id.
        JsonNode members = call("getDataListSubBpmByFormId/" + FORM + "/V1/v1", json("{\"tableName\":\"" + SUB
                + "\",\"tableColDataList\":[{\"colName\":\"FORM_ID\",\"colValue\":\"" + id + "\",\"colJdbcType\":\"VARCHAR\"}]}"));
        assertEquals(2, members.size());
        // Both members came with only TITLE, so their 32-character IDs were generated on the
        // server.
        assertTrue(members.get(0).path("ID").asText().length() == 32);

        Map<String, Object> copy = new HashMap<>();
        copy.put("url", "/eform/form.jsp?formInfoId=" + FORM);
        copy.put("version", "V1");
        copy.put("id", id);
        copy.put("taskId", "task-" + MARK);
        // entryId is the process instance started by addBpm, tying the copy to that workflow.
        copy.put("entryId", instance);
        call("doCopyFormForFlow/v1", copy);
        // The copy is stored in EFORM_FLOW_COPY under BUSINESS_ID; DATA_LOB is Base64 of UTF-8
        // JSON with formdata and subdata parts.
        JsonNode snapshot = json(new String(Base64.getDecoder().decode(rows("EFORM_FLOW_COPY", "BUSINESS_ID", id).get(0)
                .path("DATA_LOB").asText()), StandardCharsets.UTF_8));
        assertEquals("乙" + MARK, snapshot.path("formdata").path("TITLE").asText());
        assertEquals(2, snapshot.path("subdata").path(SUB).size());

        // dto1 is the main table, dto2 the record id, dto3 the form and dto5 the version; the
        // delete must also clear the sub rows.
        call("deleteForm/v1", json("{\"dto1\":\"" + MAIN + "\",\"dto2\":\"" + id + "\",\"dto3\":\"" + FORM + "\",\"dto4\":{},\"dto5\":\"V1\"}"));
        assertEquals(0, rows(MAIN, "ID", id).size());
        assertEquals(0, rows(SUB, "FORM_ID", id).size());
    }

    /** a storage table on eform2, made there with the system columns and the columns given, and its definition imported */
    private static void eform2Table(Connection db, String table, String sqlCols, String cols) throws Exception {
        // sqlCols is spliced between TITLE and ORG_IDENTITY, so it must be empty or end with a
        // comma, as " AMOUNT DECIMAL(10,2)," does.
        db.createStatement().execute("CREATE TABLE " + table + " (ID VARCHAR(50) PRIMARY KEY, TITLE VARCHAR(50)," + sqlCols + " ORG_IDENTITY VARCHAR(50),"
                + " CREATED_BY VARCHAR(50), CREATION_DATE DATETIME, LAST_UPDATED_BY VARCHAR(50), LAST_UPDATE_DATE DATETIME,"
                + " LAST_UPDATE_IP VARCHAR(50), VERSION BIGINT)");
        // The replace turns the definition into one for a table that already exists on eform2. It
        // only takes effect where tableXml's text holds that exact sequence.
        assertEquals("OK", importXml("importDbXml", tableXml(table, "远程", cols).replace("Y</tableIsCreated><dataSourceId>dataSource",
                "N</tableIsCreated><dataSourceId>eform2"), "dbTableTypeId", "IT_TYPE").path("status").asText());
    }

    @Test
    public void aFormWhoseTablesAllSitOnTheSecondDataSourceIsAddedAndSavedThere() throws Exception {
        String table = "DYN_E" + MARK, formId = "E" + MARK, id = MARK + "E";
        // The direct connection lets the test create the table there and read back what the
        // program wrote.
        try (Connection db = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/eform2", "root", "")) {
            eform2Table(db, table, "", "");
            assertEquals("OK", importForm(formId, table, "<div class=\"mce-content-body\"><div class=\"eform-table\" id=\"main\">"
                    + "<input domtype=\"text-box\" colname=\"TITLE\"></div></div>"));
            JsonNode added = add(formId, id, json("{\"TITLE\":\"甲\"}"));
            assertFalse(added.path("startResult").path("processInstanceId").asText().isEmpty());
            assertFalse(call("saveBpm/v1", save(formId, id, json("{\"TITLE\":\"乙\"}"))).has("error"));
            // Reading through JDBC rather than the API proves the saved title landed in the eform2
            // table.
            PreparedStatement query = db.prepareStatement("SELECT TITLE FROM " + table + " WHERE ID = ?");
            query.setString(1, id);
            ResultSet rs = query.executeQuery();
            assertTrue(rs.next());
            assertEquals("乙", rs.getString(1));
        }
    }

    @Test
    public void aDuplicateInAUniqueColumnIsRefusedWithTheCodesMessage() throws Exception {
        // The first add takes the title; a second record with the same title must be refused.
        assertFalse(add(MARK + "B", "丙" + MARK).has("error"));
        assertEquals("【项目名称】数据已经存在!<br>", add(MARK + "C", "丙" + MARK).path("error").asText());
        // The refused record leaves neither a row nor a running workflow instance.
        assertEquals(0, rows(MAIN, "ID", MARK + "C").size());
        assertNull(instance(MARK + "C"));
    }

    @Test
    public void aBlockOnTheSecondDataSourceIsLoadedAndDeletedThereAndGivesTypedVariables() throws Exception {
        String table = "DYN_T" + MARK, formId = "T" + MARK, id = MARK + "T";
        try (Connection db = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/eform2", "root", "")) {
            eform2Table(db, table, " AMOUNT DECIMAL(10,2),", col(table, "AMOUNT", "NUMBER", "N"));
            // The main block stays on MAIN, while the block with id t2 is stored in the eform2
            // table named by its dbid.
            assertEquals("OK", importForm(formId, MAIN, "<div class=\"mce-content-body\"><div class=\"eform-table\" id=\"main\"><input colname=\"TITLE\">"
                    + "<input domtype=\"photo\" colname=\"PHOTO\"></div><div class=\"eform-table\" id=\"t2\" dbid=\"" + table + "\">"
                    + "<input colname=\"AMOUNT\"></div></div>"));
            // Keys suffixed "-db-t2" route values to block t2, and "ID-db-t2" gives that block's
            // row the same id as the record.
            assertFalse(add(formId, id, json("{\"TITLE\":\"戊\",\"ID-db-t2\":\"" + id + "\",\"AMOUNT-db-t2\":\"12.5\"}")).has("error"));
            // AMOUNT comes from a NUMBER column, so the workflow variable must be numeric, not
            // text.
            assertTrue(instance(id).path("variables").path("AMOUNT").isNumber());
            // a photo control that was given no new image leaves its column out of the save
            assertFalse(call("saveBpm/v1", save(formId, id, json("{\"TITLE\":\"己\",\"PHOTO\":\"PHOTOphoto\"}"))).path("saveMap").path("main").has("PHOTO"));
            // A delta of 0 demands exactly 12.5, which the load reads from the eform2 block.
            assertEquals(12.5, call("getDataByFormId/" + formId + "/V1/" + id + "/v1", new HashMap<>()).path("AMOUNT").asDouble(), 0);
            // The delete names only MAIN, yet the eform2 table must end up empty too, so the block
            // row goes with the record.
            call("deleteForm/v1", json("{\"dto1\":\"" + MAIN + "\",\"dto2\":\"" + id + "\",\"dto3\":\"" + formId + "\",\"dto4\":{},\"dto5\":\"V1\"}"));
            ResultSet rs = db.createStatement().executeQuery("SELECT COUNT(*) FROM " + table);
            assertTrue(rs.next());
            assertEquals(0, rs.getInt(1));
        }
    }

    @Test
    public void theTutorialEventAddsAMemberAndTheTransferClassShowsTheEquipmentCode() throws Exception {
        String id = MARK + "D";
        add(id, "丁" + MARK);
        // The tutorial event on insert adds one member row keyed by FK_SUB_COL_ID, which copies
        // the manager and department of the record.
        JsonNode member = rows("DYN_PRO_MEMBER", "FK_SUB_COL_ID", id);
        assertEquals(1, member.size());
        assertEquals("张三", member.get(0).path("PRO_MANAGER").asText());
        assertEquals("办公室", member.get(0).path("PRO_DEPT").asText());
        // EQUIP_ID holds the equipment id, and the transfer class adds EQUIP_IDName with the
        // equipment's code.
        assertEquals("EQ" + MARK, call("getDataByFormId/" + FORM + "/V1/" + id + "/v1", new HashMap<>()).path("EQUIP_IDName").asText());
    }
}

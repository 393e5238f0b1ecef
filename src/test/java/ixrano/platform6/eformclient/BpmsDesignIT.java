/*
 * Integration tests for form designs, built on fixtures imported once per class: a category and
 * module under the root, a main and a sub storage table, a form on the main table and a view over
 * it. Every name carries MARK, so runs do not collide and the tests can find their own records.
 * The version and publish tests each import a fresh copy through copy(), which leaves the shared
 * FORM as imported. BpmsManageIT supplies the controller path and the tree and lookup helpers. The
 * last test syncs the form and view to eform2 and reads that schema's column catalogue directly.
 */
package ixrano.platform6.eformclient;

import static ixrano.platform6.eformclient.BpmsManageIT.M;
import static ixrano.platform6.eformclient.BpmsManageIT.addForm;
import static ixrano.platform6.eformclient.BpmsManageIT.category;
import static ixrano.platform6.eformclient.BpmsManageIT.find;
import static ixrano.platform6.eformclient.BpmsManageIT.module;
import static ixrano.platform6.eformclient.BpmsManageIT.root;
import static ixrano.platform6.test.Http.form;
import static ixrano.platform6.test.Http.get;
import static ixrano.platform6.test.Http.json;
import static ixrano.platform6.test.Http.post;
import static ixrano.platform6.test.Http.upload;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Base64;

import org.junit.BeforeClass;
import org.junit.Test;

import com.fasterxml.jackson.databind.JsonNode;

/** Form designs: versions, designer, publish, pickers, XML export and import, sync to data source eform2 (M6-M11, D7) */
public class BpmsDesignIT {

    /**
     * Base 36 in upper case keeps the mark short enough to sit inside table names; for example a
     * nanoTime of 46655 becomes "ZZZ".
     */
    static final String MARK = Long.toString(System.nanoTime(), 36).toUpperCase();
    /**
     * MAIN and SUB serve as both table id and table name. FORM is the form id and code, and VIEW
     * is the view id and code.
     */
    static final String MAIN = "DYN_T" + MARK, SUB = "DYN_S" + MARK, FORM = "F" + MARK, VIEW = "V" + MARK;
    /**
     * Set by tablesFormAndView before any test runs: the category id, and the module id that every
     * form and view import goes into.
     */
    static String type, component;

    /**
     * Form contents, scripts, layouts and view schemas are carried Base64-encoded in the import
     * XML. UTF-8 keeps the Chinese labels intact.
     */
    static String b64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * One column element of the table export format. The id is the table id followed by the column
     * name, which keeps ids distinct across tables. pk is "Y" or "N".
     */
    static String col(String table, String name, String type, String pk) {
        return "<ixrano.platform6.db.dbtablecol.dto.DbTableColDTO><id>" + table + name + "</id><tableId>" + table + "</tableId><colName>"
                + name + "</colName><colLabel>" + name + "</colLabel><colType>" + type + "</colType><colLength>50</colLength><colIsPk>" + pk
                + "</colIsPk></ixrano.platform6.db.dbtablecol.dto.DbTableColDTO>";
    }

    /** a storage table: ID key, TITLE (indexed) and the columns given */
    static String tableXml(String table, String comments, String cols) {
        return "<list><ixrano.platform6.db.dbtabletype.dto.DbTable><id>" + table + "</id><tableName>" + table + "</tableName><tableComments>"
                + comments + "</tableComments><tableType>IT_TYPE</tableType><tableIsCreated>Y</tableIsCreated><dataSourceId>dataSource"
                + "</dataSourceId><dbType>1</dbType></ixrano.platform6.db.dbtabletype.dto.DbTable><list>" + col(table, "ID", "VARCHAR2", "Y")
                + col(table, "TITLE", "VARCHAR2", "N") + cols + "</list><list><ixrano.platform6.db.dbtableindex.dto.DbTableIndexDTO><id>I"
                + table + "</id><tableId>" + table + "</tableId><indexName>I" + table + "</indexName><indexCol>TITLE</indexCol><indexType>"
                + "Normal</indexType></ixrano.platform6.db.dbtableindex.dto.DbTableIndexDTO></list></list>";
    }

    /** a form on the main table whose design has a text and a date control, a form box and a sub grid on the sub table */
    static String formXml(String formId, String tableId, String title) {
        // The design holds a unique TITLE text box, a SIGN_DATE date box, a form box pointing at
        // FORM, and a sub table on SUB joined by FORM_ID with an ITEM_NAME cell. The title text is
        // what lets a test tell version contents apart.
        String content = "<div class=\"mce-content-body\"><div class=\"eform-table\" id=\"main\"><p>" + title + "<input domtype=\"text-box\" "
                + "colname=\"TITLE\" collabel=\"标题\" colisunique=\"Y\" id=\"title\"></p><p><input domtype=\"date-box\" colname=\"SIGN_DATE\">"
                + "</p><div domtype=\"form-box\" formid=\"" + FORM + "\"></div><table class=\"eform-subtable\" subtablename=\"" + SUB
                + "\" fkcolname=\"FORM_ID\"><tr><td colname=\"ITEM_NAME\" elementtype=\"text\">ITEM</td></tr></table></div>"
                + "<script>var it = 1;</script></div>";
        // The version row id is formId plus V1, and attribute08 holds the version label that
        // versions() rows are looked up by. dataSourceId names the main table.
        return "<list><ixrano.platform6.eformbpms.dto.EformFormInfo><id>" + formId + "</id><formCode>" + formId + "</formCode><formName>表单"
                + formId + "</formName><formStyle>default</formStyle><currentVersion>V1</currentVersion><dataSourceId>" + tableId
                + "</dataSourceId><isBpm>N</isBpm></ixrano.platform6.eformbpms.dto.EformFormInfo><list><ixrano.platform6.eform.dto.EformTabForm>"
                + "<id>" + formId + "V1</id><formId>" + formId + "</formId><tableId>" + tableId + "</tableId><formContent>" + b64(content)
                + "</formContent><formScript>" + b64("var it = 1;") + "</formScript><formLayout>" + b64("<p>" + title + "<input name=\"TITLE\"></p>") + "</formLayout><tableCss>"
                + "static/platform6/eform/formdesign/css/formtablestyles/blue.css</tableCss><tableJs></tableJs><tableUrlCss></tableUrlCss>"
                + "<attribute08>V1</attribute08></ixrano.platform6.eform.dto.EformTabForm></list></list>";
    }

    /**
     * A view whose datagrid g1 reads MAIN, imported as enabled with publishStatus 1.
     */
    static String viewXml(String viewId) {
        return "<list><ixrano.platform6.eformbpms.dto.EformViewInfo><id>" + viewId + "</id><viewCode>" + viewId + "</viewCode><viewName>视图"
                + viewId + "</viewName><viewStyle>easyui</viewStyle><currentVersion>V1</currentVersion><enabled>Y</enabled><publishStatus>1"
                + "</publishStatus><viewSchema>" + b64("<view><events/><datagrid id=\"g1\" dbid=\"" + MAIN + "\"/></view>") + "</viewSchema>"
                + "<viewLayout>" + b64("<table id=\"g1\"></table>") + "</viewLayout></ixrano.platform6.eformbpms.dto.EformViewInfo></list>";
    }

    /**
     * Uploads xml as the file part xmlFile to M plus action, with fields as extra name/value
     * pairs, and parses the JSON reply.
     */
    static JsonNode importXml(String action, String xml, String... fields) throws IOException {
        return json(upload(M + action, "xmlFile", "it.xml", xml, fields));
    }

    @BeforeClass
    public static void tablesFormAndView() throws Exception {
        // The category and module come first because every form and view import names the module
        // as eformComponentId.
        type = category(root(), MARK);
        component = module(type, "m");
        // MAIN gets SIGN_DATE as its extra column. SUB gets FORM_ID for the sub grid join and
        // ITEM_NAME for its cell. Both tables are imported before the form that uses them.
        assertEquals("OK", importXml("importDbXml", tableXml(MAIN, "主表", col(MAIN, "SIGN_DATE", "DATE", "N")), "dbTableTypeId", "IT_TYPE").path("status").asText());
        assertEquals("OK", importXml("importDbXml", tableXml(SUB, "子表", col(SUB, "FORM_ID", "VARCHAR2", "N") + col(SUB, "ITEM_NAME", "VARCHAR2", "N")),
                "dbTableTypeId", "IT_TYPE").path("status").asText());
        assertEquals("OK", importXml("importEformXml", formXml(FORM, MAIN, "一"), "eformComponentId", component).path("status").asText());
        assertEquals("OK", importXml("importViewXml", viewXml(VIEW), "eformComponentId", component).path("status").asText());
    }

    /** a new copy of the imported form */
    static String copy() throws IOException {
        // importEformXmlNew takes the same XML as a new form and returns the new id, so each
        // caller works on its own form.
        return importXml("importEformXmlNew", formXml(FORM, MAIN, "一"), "eformComponentId", component).path("data").path("id").asText();
    }

    static JsonNode versions(String formId) throws IOException {
        // Version rows of a form; the tests read attribute08, ynCurrent, id and lastUpdateDate
        // from them.
        return json(form(M + "checkTabVersion", "eformFormInfoId", formId)).path("rows");
    }

    @Test
    public void versionsAreListedSwitchedAndDeleted() throws Exception {
        String id = copy();
        // Re-importing with title 二 as V2 adds a second version, while V1 stays current, as the
        // next line checks.
        assertEquals("OK", importXml("reImportEformXml", formXml(FORM, MAIN, "二"), "eformComponentId", component, "formId", id,
                "currentVersion", "V2").path("status").asText());
        assertEquals("是", find(versions(id), "attribute08", "V1").path("ynCurrent").asText());
        // The switch to V2 shows in the returned currentVersion and in V2's content holding the
        // new title.
        assertEquals("V2", json(form(M + "setCurrentVersion", "eformFormInfoId", id, "version", "V2")).path("data").path("currentVersion").asText());
        assertTrue(json(get(M + "getEformFormInfoContent/" + id + "/V2")).path("data").asText().contains("二"));
        String v2 = find(versions(id), "attribute08", "V2").path("id").asText();
        // The current version cannot be deleted. V1 is made current again first, after which
        // deleting V2 returns 1 and leaves one version.
        assertEquals("当前版本不能删除！", json(form(M + "deleteVersion", "id", v2)).path("msg").asText());
        form(M + "setCurrentVersion", "eformFormInfoId", id, "version", "V1");
        assertEquals("1", json(form(M + "deleteVersion", "id", v2)).path("result").asText());
        assertEquals(1, versions(id).size());
    }

    @Test
    public void designerShowsTheDesignAndTheTableColumns() throws Exception {
        String id = copy();
        String page = get(M + "designEformFormInfo/" + id);
        // The designer page must show the path MARK/m/form name, the main table, and the design
        // with its quotes escaped as \&#034;.
        assertTrue(page.contains(MARK + "/m/表单" + FORM) && page.contains(MAIN) && page.contains("colname=\\&#034;TITLE"));
        String content = json(get(M + "getEformFormInfoContent/" + id + "/V1")).path("data").asText();
        // The stored content starts at the inner eform-table div, not at the mce-content-body
        // wrapper of the imported design.
        assertTrue(content.startsWith("<div class=\"eform-table\" id=\"main\">"));
        // By table id, all three MAIN columns come back. The lookup by lower-case table name
        // returns two entries, SIGN_DATE among them.
        assertEquals(3, json(form(M + "getColumnsBytableId", "dbTableId", MAIN)).path("data").size());
        JsonNode cols = json(form(M + "getColumnsBytableName", "tableName", MAIN.toLowerCase()));
        assertEquals(2, cols.size());
        assertNotNull(find(cols, "colName", "SIGN_DATE"));
    }

    @Test
    public void publishingWritesTheRuntimePageAndThePickersFindIt() throws Exception {
        String id = copy();
        // Publishing V1 sets publishStatus to 1 and returns the form code that the runtime page
        // path is built from.
        JsonNode published = json(form(M + "publishEformFormInfo", "id", id, "version", "V1"));
        assertEquals("1", published.path("data").path("publishStatus").asText());
        // The generated page's file name embeds the V1 row's lastUpdateDate, so the URL is built
        // from a value read back through versions().
        long time = find(versions(id), "attribute08", "V1").path("lastUpdateDate").asLong();
        String jsp = get("/ixrano/eformmodule/form/" + published.path("data").path("formCode").asText() + "/V1/default/add-layout" + time + ".jsp");
        // The page must carry the main table, the TITLE input, the sub grid column and the design
        // script.
        assertTrue(jsp.contains("data-table=\"" + MAIN + "\"") && jsp.contains("name=\"TITLE\"") && jsp.contains("ITEM_NAME") && jsp.contains("var it"));
        assertEquals("1", json(form(M + "doCreateJsp", "id", id)).path("result").asText());
        assertEquals("1", json(form(M + "doCreateAllJsp")).path("result").asText());

        // The pickers list published items by category id and by search text. The form is listed
        // with type form, and the view by its id.
        assertEquals("form", find(json(get(M + "getPublishEformByEformType?id=" + type)), "id", id).path("type").asText());
        assertNotNull(find(json(form(M + "getPublishEformTreeBySearch", "searchParm", "表单" + FORM)), "id", id));
        assertNotNull(find(json(get(M + "getPublishViewByEformType?id=" + type)), "id", VIEW));
        assertNotNull(find(json(form(M + "getPublishViewTreeBySearch", "searchParm", "视图" + VIEW)), "id", VIEW));
    }

    @Test
    public void exportsListTheirPartsAndImportAgainAsCopies() throws Exception {
        assertTrue(get(M + "exportEformComponent?id=" + component).contains(component));
        // FORM's form list and sub table list name FORM and SUB. doCheckFormExport gives flag 0
        // for FORM but 1 for a form added with only a code and a name.
        assertEquals(FORM, json(form(M + "getAllEformFormList", "id", FORM, "version", "V1")).get(0).path("id").asText());
        assertEquals(SUB, json(form(M + "getAllEformSubTableIdList", "id", FORM)).get(0).asText());
        assertEquals("0", json(form(M + "doCheckFormExport", "id", FORM)).path("flag").asText());
        assertEquals("1", json(form(M + "doCheckFormExport", "id", addForm(component, MARK + "new", "空").path("data").path("id").asText())).path("flag").asText());
        assertEquals(MAIN, json(form(M + "getAllViewTableIdList", "id", VIEW)).get(0).asText());

        // Each export is fed back through its New import. The form copy still designs against
        // MAIN, and the table copy MAIN plus C has two columns by name.
        JsonNode formCopy = importXml("importEformXmlNew", get(M + "exportEformXml/" + FORM), "eformComponentId", component);
        assertEquals("OK", formCopy.path("status").asText());
        assertTrue(get(M + "designEformFormInfo/" + formCopy.path("data").path("id").asText()).contains(MAIN));
        JsonNode tableCopy = importXml("importDbXmlNew", get(M + "exportDbXml/" + MAIN), "dbTableTypeId", "IT_TYPE", "tableName", MAIN + "C", "tableComments", "副本");
        assertEquals("OK", tableCopy.path("status").asText());
        assertEquals(2, json(form(M + "getColumnsBytableName", "tableName", MAIN + "C")).size());
        JsonNode viewCopy = importXml("importViewXmlNew", get(M + "exportViewXml/" + VIEW), "eformComponentId", component);
        // The view copy's code becomes ROOT plus the view id, and the copy still reads MAIN.
        assertEquals("ROOT" + VIEW, viewCopy.path("data").path("viewCode").asText());
        assertEquals(MAIN, json(form(M + "getAllViewTableIdList", "id", viewCopy.path("data").path("id").asText())).get(0).asText());
    }

    @Test
    public void importsRefuseWhatExistsOrDoesNotFit() throws Exception {
        // Plain imports of ids that already exist answer EXIST instead of OK.
        assertEquals("EXIST", importXml("importDbXml", tableXml(MAIN, "主表", ""), "dbTableTypeId", "IT_TYPE").path("status").asText());
        assertEquals("EXIST", importXml("importEformXml", formXml(FORM, MAIN, "一"), "eformComponentId", component).path("status").asText());
        assertEquals("EXIST", importXml("importViewXml", viewXml(VIEW), "eformComponentId", component).path("status").asText());
        // A form whose data source is SUB refuses a re-import of a design built on MAIN. A table
        // re-import must target a table with the same id. Each refusal comes back as text in
        // status or error.
        String onSub = json(form(M + "subAddEformFormInfo", "formDataJson", "{\"eformComponentId\":\"" + component + "\",\"formCode\":\""
                + MARK + "sub\",\"dataSourceId\":\"" + SUB + "\"}")).path("data").path("id").asText();
        assertEquals("导入表单存储模型与原表单不同，无法导入！", importXml("reImportEformXml", formXml(FORM, MAIN, "一"), "eformComponentId", component,
                "formId", onSub, "currentVersion", "V1").path("status").asText());
        assertEquals("与原存储模型表不统一，无法导入", importXml("reImportDbXml", tableXml(MAIN, "主表", ""), "dbTableId", SUB).path("error").asText());

        // Re-importing SUB with only ID, TITLE and NOTE still leaves five columns, so the existing
        // FORM_ID and ITEM_NAME are kept.
        assertEquals("OK", importXml("reImportDbXml", tableXml(SUB, "子表", col(SUB, "NOTE", "VARCHAR2", "N")), "dbTableId", SUB).path("status").asText());
        assertEquals(5, json(form(M + "getColumnsBytableId", "dbTableId", SUB)).path("data").size());
        assertEquals("OK", importXml("reImportViewXml", viewXml(VIEW), "eformComponentId", component, "formId", VIEW, "currentVersion", "V2").path("status").asText());
    }

    @Test
    public void aFormsTablesAreSyncedToTheSecondDataSource() throws Exception {
        // dto1 names eform2, dto2 the kind of item (eform or view) and dto3 its id.
        assertEquals("200", json(post("/api/platform6/eformclient/sync/doSyncData/v1", "{\"dto1\":\"eform2\",\"dto2\":\"eform\",\"dto3\":\"" + FORM + "\"}")).path("retCode").asText());
        assertEquals("200", json(post("/api/platform6/eformclient/sync/doSyncData/v1", "{\"dto1\":\"eform2\",\"dto2\":\"view\",\"dto3\":\"" + VIEW + "\"}")).path("retCode").asText());
        // Reads eform2's column catalogue for the two fixture tables and the two fixture columns.
        try (Connection db = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/eform2", "root", "");
             ResultSet rs = db.createStatement().executeQuery("SELECT TABLE_NAME, COLUMN_NAME FROM information_schema.COLUMNS WHERE TABLE_SCHEMA = 'eform2'"
                     + " AND TABLE_NAME IN ('" + MAIN + "', '" + SUB + "') AND COLUMN_NAME IN ('SIGN_DATE', 'ITEM_NAME')")) {
            // Exactly two rows must match: two calls to next succeed and a third finds nothing.
            assertTrue(rs.next() && rs.next());
            assertFalse(rs.next());
        }
    }
}

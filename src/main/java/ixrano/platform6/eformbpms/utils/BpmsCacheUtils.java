/*
 * Spring component gathering eform metadata access behind one bean: form, design and view calls go
 * to the eform service through one private helper that turns a non-200 reply into an exception,
 * while tables and columns come from the injected DbControlUtil. Form records are cached as JSON
 * in Redis on first read and dropped when this class changes the current version. Sub-table
 * relations and column controls are found by parsing a design's stored HTML with Jsoup, and the
 * two page writers assemble JSP text and write it under the webapp root.
 */
package ixrano.platform6.eformbpms.utils;

import ixrano.platform6.api.eform.dto.EformDomAttr;
import ixrano.platform6.api.session.SessionHelper;
import ixrano.platform6.commons.utils.ComUtil;
import ixrano.platform6.commons.utils.JsonHelper;
import ixrano.platform6.core.redisCacheManager.CacheHelper;
import ixrano.platform6.core.rest.client.RestClient;
import ixrano.platform6.core.rest.client.RestClientConfig;
import ixrano.platform6.core.rest.msg.Muti2Bean;
import ixrano.platform6.core.rest.msg.ResponseMsg;
import ixrano.platform6.db.dbtablecol.dto.DbTableColDTO;
import ixrano.platform6.db.dbtabletype.dto.DbTable;
import ixrano.platform6.db.utils.DbControlUtil;
import ixrano.platform6.eform.dto.EformTabForm;
import ixrano.platform6.eform.dto.EformTableRelation;
import ixrano.platform6.eformbpms.dto.EformComponent;
import ixrano.platform6.eformbpms.dto.EformComponentExportLog;
import ixrano.platform6.eformbpms.dto.EformFormInfo;
import ixrano.platform6.eformbpms.dto.EformOrgMap;
import ixrano.platform6.eformbpms.dto.EformViewContent;
import ixrano.platform6.eformbpms.dto.EformViewInfo;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.core.GenericType;

import org.apache.commons.lang3.StringUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Entities;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 表单、视图和存储表元数据的读取（表单缓存在Redis键platform6:eform:formInfo:&lt;id&gt;），运行时JSP的生成和导出内容。
 * Forms, designs and views come from the eform host (/api/platform6/eform/manage/.../v1), tables and columns
 * through DbControlUtil. Export lists: a form [EformFormInfo, List&lt;EformTabForm&gt;], a view [EformViewInfo with
 * its current schema and layout, List&lt;EformViewContent&gt;], a table [DbTable, List&lt;DbTableColDTO&gt;,
 * List&lt;DbTableIndexDTO&gt;]. Sub tables of a design are its sub grids (see BpmsEditorUtils).
 */
@Component
public class BpmsCacheUtils {

    /**
     * Prefix of the Redis key for a cached form; getFormInfoByFormId writes it and updateVersion
     * deletes it, so both must change together.
     */
    static final String FORM_KEY = "platform6:eform:formInfo:";

    /** runtime pages, under the webapp root */
    static final String FORM_JSP = "ixrano/eformmodule/form/", VIEW_JSP = "ixrano/eformmodule/view/";

    /**
     * One reusable GenericType per reply shape, each an anonymous subclass so the generic argument
     * survives erasure and the REST client can read, for example,
     * ResponseMsg<List<EformFormInfo>>.
     */
    private static final GenericType<ResponseMsg<EformFormInfo>> FORM = new GenericType<ResponseMsg<EformFormInfo>>() {
    };
    private static final GenericType<ResponseMsg<List<EformFormInfo>>> FORMS = new GenericType<ResponseMsg<List<EformFormInfo>>>() {
    };
    private static final GenericType<ResponseMsg<EformTabForm>> TAB_FORM = new GenericType<ResponseMsg<EformTabForm>>() {
    };
    private static final GenericType<ResponseMsg<List<EformTabForm>>> TAB_FORMS = new GenericType<ResponseMsg<List<EformTabForm>>>() {
    };
    private static final GenericType<ResponseMsg<EformViewInfo>> VIEW = new GenericType<ResponseMsg<EformViewInfo>>() {
    };
    private static final GenericType<ResponseMsg<List<EformViewInfo>>> VIEWS = new GenericType<ResponseMsg<List<EformViewInfo>>>() {
    };
    private static final GenericType<ResponseMsg<EformViewContent>> CONTENT = new GenericType<ResponseMsg<EformViewContent>>() {
    };
    private static final GenericType<ResponseMsg<List<EformViewContent>>> CONTENTS = new GenericType<ResponseMsg<List<EformViewContent>>>() {
    };
    private static final GenericType<ResponseMsg<EformComponent>> COMPONENT = new GenericType<ResponseMsg<EformComponent>>() {
    };
    /**
     * Reply shape for calls returning only a count; every caller here ignores the value and relies
     * only on the non-200 check.
     */
    private static final GenericType<ResponseMsg<Integer>> COUNT = new GenericType<ResponseMsg<Integer>>() {
    };

    /**
     * Injected by Spring, so the table and column methods work only on the container-managed bean,
     * not on an instance made with new.
     */
    @Autowired
    private DbControlUtil dbControlUtil;

    /** calls the eform host; a failed call throws its error description */
    private static <T> T eform(String name, Object body, GenericType<ResponseMsg<T>> type) {
        // The path is the manage prefix, the call name and /v1, so eform("getEformViewInfo", id,
        // VIEW) posts the id to .../manage/getEformViewInfo/v1 on the eform host.
        ResponseMsg<T> msg = RestClient.doPost(RestClientConfig.getRestHost("eform") + "/api/platform6/eform/manage/" + name + "/v1", body, type);
        // Any code but "200" throws with the reply's error text, so a failure in a multi-step
        // method stops the steps after it.
        if (!"200".equals(msg.getRetCode())) {
            throw new RuntimeException(msg.getErrorDesc());
        }
        return msg.getResponseBody();
    }

    /** the form, null when absent; cached until evicted */
    public EformFormInfo getFormInfoByFormId(String formId) {
        // A blank id returns null before any cache or service call.
        if (StringUtils.isBlank(formId)) {
            return null;
        }
        // Cache first: a hit is parsed back from JSON and the service is not called.
        String cached = CacheHelper.getInstance().get(FORM_KEY + formId);
        if (cached != null) {
            return JsonHelper.getInstance().readValue(cached, EformFormInfo.class);
        }
        EformFormInfo form = eform("getEformFormInfo", formId, FORM);
        // A null reply is not cached, so an absent form is asked for again on every call.
        if (form != null) {
            CacheHelper.getInstance().set(FORM_KEY + formId, JsonHelper.getInstance().writeValueAsString(form));
        }
        return form;
    }

    public List<EformFormInfo> selectEformFormInfoList(EformFormInfo example) {
        return eform("selectEformFormInfoList", example, FORMS);
    }

    /**
     * Query by example with only the module id set.
     */
    public List<EformFormInfo> selectEformFormInfoListByComponentId(String componentId) {
        EformFormInfo example = new EformFormInfo();
        example.setEformComponentId(componentId);
        return selectEformFormInfoList(example);
    }

    /** the design of a form at a version (blank: the current one), null when never saved */
    public EformTabForm getRestEformTabForm(String formId, String version) {
        // A blank version is replaced by the form's current version from the cache or service; if
        // the form is absent the call goes on with a null version.
        if (StringUtils.isBlank(version)) {
            EformFormInfo form = getFormInfoByFormId(formId);
            version = form == null ? null : form.getCurrentVersion();
        }
        return eform("getEformTabForm", new Muti2Bean<>(formId, version), TAB_FORM);
    }

    public EformTabForm getRestEformTabForm(String formId) {
        return getRestEformTabForm(formId, null);
    }

    /** every stored version of the form's design */
    public List<EformTabForm> getEformTabFormList(String formId) {
        return eform("getEformTabFormList", formId, TAB_FORMS);
    }

    /** makes the version the form's current one */
    public void updateVersion(String formId, String version) {
        // The cached form is deleted after the service call so the next read reloads the new
        // currentVersion; if the call fails it throws first and the cache is left as it was.
        eform("updateVersion", new Muti2Bean<>(formId, version), COUNT);
        CacheHelper.getInstance().del(FORM_KEY + formId);
    }

    /** deletes a stored version (the eform host refuses the current one) */
    public void deleteEformTabFormById(String tabFormId) {
        eform("deleteEformTabForm", tabFormId, COUNT);
    }

    public List<EformViewInfo> selectEformViewInfoList(EformViewInfo example) {
        return eform("selectEformViewInfoList", example, VIEWS);
    }

    public EformViewInfo getViewInfoById(String viewId) {
        // Fetched from the service on every call; views are not cached here, unlike forms.
        return eform("getEformViewInfo", viewId, VIEW);
    }

    public EformViewContent getViewContent(String viewId, String version) {
        return eform("getEformViewContent", new Muti2Bean<>(viewId, version), CONTENT);
    }

    public void insertEformOrgMap(EformOrgMap orgMap) {
        eform("saveEformOrgMap", orgMap, COUNT);
    }

    /** the table, null when absent */
    public DbTable getTablesBytableId(String tableId) {
        // A blank id skips the lookup, and a returned table whose id is null is reported as null,
        // the same as no table.
        DbTable table = StringUtils.isBlank(tableId) ? null : dbControlUtil.selectDbTable(tableId);
        return table == null || table.getId() == null ? null : table;
    }

    /** the table of that name (any case), null when absent */
    public DbTable getTableBytableName(String tableName) {
        // Linear scan over the list returned for an empty DbTable example, comparing names
        // ignoring case; the first match wins, so "demo_equip" finds DEMO_EQUIP, and a null name
        // matches nothing.
        for (DbTable table : dbControlUtil.selectDbTableList(new DbTable())) {
            if (table.getTableName() != null && table.getTableName().equalsIgnoreCase(tableName)) {
                return table;
            }
        }
        return null;
    }

    public List<DbTableColDTO> getColumnsBytableId(String tableId) {
        return dbControlUtil.getColunmsByTableId(tableId);
    }

    /** the parsed design of a version */
    static Document design(EformTabForm tabForm) {
        // Design HTML is stored as bytes and decoded as UTF-8 before Jsoup parses it; a design
        // with null content throws NullPointerException here.
        return Jsoup.parse(new String(tabForm.getFormContent(), StandardCharsets.UTF_8));
    }

    /**
     * the sub tables of designs: with targetId the design of that version id, else every design whose table is
     * parentTableId; one relation (parent table, child table, fk column, design id) per sub grid
     */
    public List<EformTableRelation> getEformTableRelation(EformTableRelation example) {
        List<EformTabForm> tabForms;
        // With a target id only that one design is fetched (none when the service returns null);
        // otherwise every design stored against the parent table is listed.
        if (example.getTargetId() != null) {
            EformTabForm tabForm = eform("getEformTabFormById", example.getTargetId(), TAB_FORM);
            tabForms = tabForm == null ? Collections.emptyList() : Collections.singletonList(tabForm);
        } else {
            EformTabForm byTable = new EformTabForm();
            byTable.setTableId(example.getParentTableId());
            tabForms = eform("selectEformTabFormList", byTable, TAB_FORMS);
        }
        List<EformTableRelation> relations = new ArrayList<>();
        for (EformTabForm tabForm : tabForms) {
            // The parent filter applies again, so a target design whose table differs from a given
            // parentTableId yields no relations.
            if (example.getParentTableId() != null && !example.getParentTableId().equals(tabForm.getTableId())) {
                continue;
            }
            // Each eform-subtable element is one sub grid; its subtablename is resolved to a table
            // by name, and a grid whose table is not found is skipped.
            for (Element grid : design(tabForm).select(".eform-subtable")) {
                DbTable child = getTableBytableName(grid.attr("subtablename"));
                if (child != null) {
                    EformTableRelation relation = new EformTableRelation();
                    // Design id and child table id joined by a colon, e.g. design T5 with child C2
                    // gives "T5:C2"; two grids on the same child table in one design get equal
                    // ids.
                    relation.setId(tabForm.getId() + ":" + child.getId());
                    relation.setTargetId(tabForm.getId());
                    relation.setParentTableId(tabForm.getTableId());
                    relation.setChildTableId(child.getId());
                    // Taken as written in the grid's fkcolname attribute, not checked against the
                    // child table's columns.
                    relation.setFkColName(grid.attr("fkcolname"));
                    relations.add(relation);
                }
            }
        }
        return relations;
    }

    /** the sub tables of a design, each {"tablename": name} */
    public List<Map<String, String>> getSubTableList(String tableId, String tabFormId) {
        // Both filters are set, so the result covers one design and only if it belongs to tableId;
        // with a null tabFormId every design of the table is scanned.
        EformTableRelation example = new EformTableRelation();
        example.setParentTableId(tableId);
        example.setTargetId(tabFormId);
        List<Map<String, String>> tables = new ArrayList<>();
        for (EformTableRelation relation : getEformTableRelation(example)) {
            // One map per relation, so a child table used by two grids is listed twice.
            tables.add(Collections.singletonMap("tablename", getTablesBytableId(relation.getChildTableId()).getTableName()));
        }
        return tables;
    }

    /**
     * the controls of a design's block layoutTableId that hold columns of table tableId (the block's own table, or a
     * sub grid's); a column's type comes from the table when the control names none, a date is a date ("2") by default
     */
    public List<EformDomAttr> getColAttrByTabFormId(String tabFormId, String tableId, String layoutTableId) {
        List<EformDomAttr> attrs = new ArrayList<>();
        // Both the design and the table must exist; otherwise an empty list is returned, not null.
        EformTabForm tabForm = eform("getEformTabFormById", tabFormId, TAB_FORM);
        DbTable table = getTablesBytableId(tableId);
        if (tabForm == null || table == null) {
            return attrs;
        }
        // Column types keyed by upper-cased name, so matching the design's colName ignores case.
        Map<String, String> types = new HashMap<>();
        for (DbTableColDTO column : getColumnsBytableId(tableId)) {
            types.put(column.getColName().toUpperCase(), column.getColType());
        }
        for (Element element : design(tabForm).select("[colname]")) {
            // Jsoup's closest checks the element itself first, then its ancestors, giving the
            // nearest enclosing sub grid and block.
            Element grid = element.closest(".eform-subtable");
            Element block = element.closest(".eform-table");
            // A control outside any block, or in the block with id main, belongs to the design's
            // own table; any other block names its table in its dbid attribute.
            String blockTable = block == null || "main".equals(block.id()) ? tabForm.getTableId() : block.attr("dbid");
            // Kept only if BpmsEditorUtils.blockKey of the element equals layoutTableId and its
            // table is tableId: inside a sub grid the grid's subtablename must equal the table's
            // name ignoring case, otherwise the block's table id must equal tableId exactly.
            if (!layoutTableId.equals(BpmsEditorUtils.blockKey(element)) || (grid != null
                    ? !table.getTableName().equalsIgnoreCase(grid.attr("subtablename")) : !tableId.equals(blockTable))) {
                continue;
            }
            // putIfAbsent fills colType and attribute03 only when the control map lacks them, so
            // values from the design win.
            Map<String, String> control = BpmsEditorUtils.control(element);
            // E.g. a control with colName purchase_date and no colType gets the type stored for
            // PURCHASE_DATE.
            control.putIfAbsent("colType", types.get(control.get("colName").toUpperCase()));
            // Only the exact string DATE triggers the default: a DATE column with no attribute03
            // gets "2", while one whose design sets attribute03 keeps it.
            if ("DATE".equals(control.get("colType"))) {
                control.putIfAbsent("attribute03", "2");
            }
            // The map becomes an EformDomAttr by writing it to JSON and reading it back, so map
            // keys are matched to that bean's properties by name.
            attrs.add(JsonHelper.getInstance().readValue(JsonHelper.getInstance().writeValueAsString(control), EformDomAttr.class));
        }
        return attrs;
    }

    /** [table, its columns, its indexes] */
    public List getDbExportXml(DbTable table) {
        // Order is fixed as table, columns, indexes; the column and index lists are copied into
        // new ArrayLists.
        List<Object> export = new ArrayList<>();
        export.add(table);
        export.add(new ArrayList<>(dbControlUtil.getColunmsByTableId(table.getId())));
        export.add(new ArrayList<>(dbControlUtil.getIndexByTableId(table.getId())));
        return export;
    }

    /** [form, its designs]; the export is logged */
    public List getEformExportXml(EformFormInfo formInfo) {
        // The designs are fetched before the log is written, so a failed fetch throws and no
        // export is logged.
        List<Object> export = new ArrayList<>();
        export.add(formInfo);
        export.add(new ArrayList<>(getEformTabFormList(formInfo.getId())));
        logExport(formInfo.getEformComponentId(), "eform");
        return export;
    }

    /** [view with its current schema and layout, its contents]; the export is logged */
    public List getViewExportXml(EformViewInfo viewInfo) {
        // The current version's bytes are copied onto the passed view, which the caller sees
        // changed; with no content for that version the view keeps the bytes it had.
        EformViewContent current = getViewContent(viewInfo.getId(), viewInfo.getCurrentVersion());
        if (current != null) {
            viewInfo.setViewSchema(current.getViewSchema());
            viewInfo.setViewLayout(current.getViewLayout());
        }
        List<Object> export = new ArrayList<>();
        export.add(viewInfo);
        export.add(new ArrayList<>(eform("getEformViewContentList", viewInfo.getId(), CONTENTS)));
        logExport(viewInfo.getEformComponentId(), "view");
        return export;
    }

    private void logExport(String componentId, String type) {
        EformComponentExportLog log = new EformComponentExportLog();
        // A blank module id skips the lookup and logs a null name; a failed lookup throws before
        // anything is saved.
        EformComponent component = StringUtils.isBlank(componentId) ? null : eform("getEformComponent", componentId, COMPONENT);
        log.setComponentId(componentId);
        log.setComponentName(component == null ? null : component.getComponentName());
        log.setExportType(type);
        // Outside a web request there are no request attributes, so null is passed to
        // SessionHelper as the request.
        ServletRequestAttributes request = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
        log.setUserId(SessionHelper.getLoginSysUserId(request == null ? null : request.getRequest()));
        eform("saveExportLog", log, COUNT);
    }

    /**
     * writes the runtime page of a form version at ixrano/eformmodule/form/&lt;formCode&gt;/&lt;version&gt;/&lt;formStyle&gt;/&lt;type&gt;&lt;lastUpdateDate
     * ms&gt;.jsp under the webapp root: the layout in a form, the sub grids, the script, the style sheets of cssPath
     * and the scripts of the form's tableJs attribute (comma lists)
     */
    public void createJSP(String tableName, EformFormInfo formInfo, String layout, String script, Map<String, String> subTable,
                          String formStyle, String type, String version, String cssPath, Date lastUpdateDate) throws IOException {
        StringBuilder head = new StringBuilder();
        // split drops empty parts, so a null cssPath gives no links and "a.css,,b.css" gives two.
        for (String css : StringUtils.split(StringUtils.defaultString(cssPath), ',')) {
            head.append("<link rel=\"stylesheet\" href=\"").append(url(css)).append("\"/>\n");
        }
        // A missing tableJs gives no scripts; a value that is not a String fails the cast.
        for (String js : StringUtils.split(StringUtils.defaultString((String) formInfo.getAttrs().get("tableJs")), ',')) {
            head.append("<script src=\"").append(url(js)).append("\"></script>\n");
        }
        // The form tag carries form id, table name, version and layout type as data attributes,
        // inserted as given, then the layout HTML.
        StringBuilder body = new StringBuilder("<form id=\"eform\" data-form=\"").append(formInfo.getId())
                .append("\" data-table=\"").append(tableName).append("\" data-version=\"").append(version)
                .append("\" data-layout=\"").append(type).append("\">\n").append(StringUtils.defaultString(layout)).append('\n');
        // One div per subTable entry, the key as its data-table and the value as its inner HTML,
        // in the map's iteration order.
        for (Map.Entry<String, String> grid : subTable.entrySet()) {
            body.append("<div class=\"eform-subdata\" data-table=\"").append(grid.getKey()).append("\">")
                    .append(grid.getValue()).append("</div>\n");
        }
        // The script follows the form in one script tag; a null script gives an empty tag.
        body.append("</form>\n<script>\n").append(StringUtils.defaultString(script)).append("\n</script>\n");
        // E.g. code F1, version V1, blank style, type edit and a date of 1000 ms give
        // ixrano/eformmodule/form/F1/V1/default/edit1000.jsp; a null lastUpdateDate throws before
        // anything is written.
        write(FORM_JSP + formInfo.getFormCode() + "/" + version + "/" + StringUtils.defaultIfBlank(formStyle, "default") + "/"
                + type + lastUpdateDate.getTime(), formInfo.getFormName(), head, body);
    }

    /** (re)writes the runtime page of a list view at the path BpmsPluginController.checkViewPage looks for */
    public void reCreateViewJsp(EformViewInfo viewInfo, EformViewContent viewContent) throws IOException {
        // The div carries the view id and current version; the layout is decoded as UTF-8 and a
        // null layout leaves the div empty.
        StringBuilder body = new StringBuilder("<div id=\"eformView\" data-view=\"").append(viewInfo.getId())
                .append("\" data-version=\"").append(viewInfo.getCurrentVersion()).append("\">\n");
        if (viewContent.getViewLayout() != null) {
            body.append(new String(viewContent.getViewLayout(), StandardCharsets.UTF_8));
        }
        // Empty head, the view name as title, and the content's update time in milliseconds ends
        // the file name, so a null date throws.
        write(VIEW_JSP + viewInfo.getViewCode() + "/" + viewInfo.getCurrentVersion() + "/" + viewInfo.getViewStyle()
                + "/view" + viewContent.getLastUpdateDate().getTime(), viewInfo.getViewName(), new StringBuilder(), body.append("\n</div>\n"));
    }

    private static String url(String path) {
        // Paths starting with / and full URLs are kept as given; anything else is trimmed and
        // prefixed with the context path expression, e.g. " js/a.js" becomes
        // ${pageContext.request.contextPath}/js/a.js.
        return path.startsWith("/") || path.contains("://") ? path : "${pageContext.request.contextPath}/" + path.trim();
    }

    private static void write(String path, String title, StringBuilder head, StringBuilder body) throws IOException {
        // Page directive and JSTL core taglib, then a UTF-8 HTML shell; only the title is
        // HTML-escaped, head and body go in as built.
        String page = "<%@ page contentType=\"text/html;charset=UTF-8\" pageEncoding=\"UTF-8\" %>\n"
                + "<%@ taglib prefix=\"c\" uri=\"http://java.sun.com/jsp/jstl/core\" %>\n<!DOCTYPE html>\n<html>\n<head>\n"
                + "<meta charset=\"UTF-8\"/>\n<title>" + Entities.escape(StringUtils.defaultString(title)) + "</title>\n"
                + head + "</head>\n<body>\n" + body + "</body>\n</html>\n";
        Path file = Paths.get(ComUtil.getRootPath(), path + ".jsp");
        // Missing folders are created first; Files.write then replaces any existing file at the
        // path.
        Files.createDirectories(file.getParent());
        // Written as UTF-8 to match the charset the page directive declares.
        Files.write(file, page.getBytes(StandardCharsets.UTF_8));
    }
}

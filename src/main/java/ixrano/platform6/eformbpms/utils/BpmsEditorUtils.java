package ixrano.platform6.eformbpms.utils;

import ixrano.platform6.commons.utils.JsonHelper;
import ixrano.platform6.eform.dto.EformTabForm;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Attribute;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 表单设计HTML的解析。
 * <p>
 * A form design (EformTabForm.formContent, UTF-8) is HTML wrapped in exactly {@code <div class="mce-content-body">…</div>}:
 * <ul>
 * <li>table block: an element of class {@code eform-table}; its id is the block key ({@code main} = the design's own
 * table, EformTabForm.tableId); attributes {@code dbid} (DbTable id, other blocks), {@code datatype} ("1" = reference
 * table), {@code issave}, {@code isdelete} ("Y"), {@code paralist} (JSON list of query parameters). Anything outside a
 * block belongs to {@code main}.</li>
 * <li>control: an element with a {@code colname} or {@code domtype} attribute; further attributes {@code collabel},
 * {@code coltype}, {@code colisunique}, {@code elementtype}, {@code attribute03} ("1" datetime, "2" date),
 * {@code redundancecolname}, {@code userdefinedclass}, {@code bpmvar} ("Y"), {@code formid} (a form-box's form);
 * its id is the domId.</li>
 * <li>sub grid (child rows): an element of class {@code eform-subtable} with {@code subtablename} and
 * {@code fkcolname}; the controls inside are its columns.</li>
 * <li>{@code <script>} elements: the form's script.</li>
 * </ul>
 * The design's tableCss is the path of its style sheet, {@code static/platform6/eform/formdesign/css/formtablestyles/<name>.css}
 * (the designer page shows the name).
 * <p>
 * Example: {@code <div class="mce-content-body"><div class="eform-table" id="main"><input domtype="text-box"
 * colname="TITLE" collabel="标题"><table class="eform-subtable" subtablename="DYN_ITEM" fkcolname="FORM_ID"><tr><td
 * colname="ITEM_NAME" elementtype="text"></td></tr></table></div></div>}
 */
@Component
public class BpmsEditorUtils {

    /** the control attributes (lower case in the HTML) under their property names */
    private static final String[] PROPERTIES = {"colName", "colLabel", "colType", "colIsUnique", "domType", "elementType",
            "attribute03", "redundanceColName", "userdefinedclass", "bpmVar", "formid"};

    private static final String CONTROLS = "[colname], [domtype]";

    @Autowired
    private BpmsCacheUtils cacheUtils;

    public Document StringToDocument(String html) {
        return Jsoup.parse(html);
    }

    /** the block key of an element: the id of its table block, main outside any */
    static String blockKey(Element element) {
        Element block = element.closest(".eform-table");
        return block == null ? "main" : block.id();
    }

    /** a control's attributes under their property names, its id as domId */
    static Map<String, String> control(Element element) {
        Map<String, String> control = new LinkedHashMap<>();
        for (String property : PROPERTIES) {
            if (element.hasAttr(property)) {
                control.put(property, element.attr(property));
            }
        }
        if (element.hasAttr("id")) {
            control.put("domId", element.id());
        }
        return control;
    }

    private static Element content(Document doc) {
        Element content = doc.selectFirst(".mce-content-body");
        return content != null ? content : doc.body();
    }

    /** one entry per table block in layout order, main first: key → its attributes (dbid, datatype, issave, isdelete, paralist) */
    public List<Map.Entry<String, Object>> getAllTableAttr(Document doc) {
        List<Map.Entry<String, Object>> blocks = new ArrayList<>();
        for (Element block : doc.select(".eform-table")) {
            Map<String, Object> attrs = new HashMap<>();
            for (Attribute attr : block.attributes()) {
                attrs.put(attr.getKey(), attr.getValue());
            }
            attrs.remove("class");
            attrs.remove("id");
            blocks.add(new AbstractMap.SimpleEntry<>(block.id(), attrs));
        }
        blocks.sort(Comparator.comparing(entry -> !"main".equals(entry.getKey())));
        if (blocks.isEmpty() || !"main".equals(blocks.get(0).getKey())) {
            blocks.add(0, new AbstractMap.SimpleEntry<>("main", new HashMap<String, Object>()));
        }
        return blocks;
    }

    /** the sub grids: subTableName, fkColName, domId and colList (JSON list of their column controls) */
    public List<Map<String, Object>> DocumentToSubtable(Document doc) {
        List<Map<String, Object>> grids = new ArrayList<>();
        for (Element grid : doc.select(".eform-subtable")) {
            List<Map<String, String>> columns = new ArrayList<>();
            grid.select(CONTROLS).forEach(e -> columns.add(control(e)));
            Map<String, Object> sub = new HashMap<>();
            sub.put("subTableName", grid.attr("subtablename"));
            sub.put("fkColName", grid.attr("fkcolname"));
            sub.put("domId", grid.id());
            sub.put("colList", JsonHelper.getInstance().writeValueAsString(columns));
            grids.add(sub);
        }
        return grids;
    }

    /**
     * the runtime layout: "dom" is the content without scripts and sub grids, each column control named as it is
     * submitted (COL in main, COL-db-&lt;block key&gt; in other blocks); "script" is the text of the scripts.
     * The language, flags, style and form id do not change the result.
     */
    public Map<String, String> DocumentToLayout(Document doc, String langcode, boolean flag, String formStyle,
                                                String formId, boolean flag2) {
        Element layout = content(doc).clone();
        StringBuilder script = new StringBuilder();
        for (Element element : layout.select("script")) {
            script.append(element.data()).append('\n');
            element.remove();
        }
        layout.select(".eform-subtable").remove();
        for (Element element : layout.select("[colname]")) {
            String key = blockKey(element);
            element.attr("name", element.attr("colname") + ("main".equals(key) ? "" : "-db-" + key));
        }
        Map<String, String> result = new HashMap<>();
        result.put("dom", layout.html());
        result.put("script", script.toString());
        return result;
    }

    /** the sub grids' html by sub table name */
    public Map<String, String> DocumentToSubdata(Document doc, String langcode, boolean flag, String formStyle,
                                                 String formId, boolean flag2) {
        Map<String, String> grids = new LinkedHashMap<>();
        for (Element grid : doc.select(".eform-subtable")) {
            grids.put(grid.attr("subtablename"), grid.outerHtml());
        }
        return grids;
    }

    /** the controls of a form version by block key ("main" always present), each as in {@link #control} */
    public Map<String, Object> getAllControlByFormId(String formId, String version) throws Exception {
        Map<String, Object> blocks = new HashMap<>();
        blocks.put("main", new ArrayList<Map<String, String>>());
        EformTabForm tabForm = cacheUtils.getRestEformTabForm(formId, version);
        if (tabForm != null) {
            Document doc = BpmsCacheUtils.design(tabForm);
            for (Element element : doc.select(CONTROLS)) {
                ((List<Map<String, String>>) blocks.computeIfAbsent(blockKey(element), k -> new ArrayList<>())).add(control(element));
            }
        }
        return blocks;
    }
}

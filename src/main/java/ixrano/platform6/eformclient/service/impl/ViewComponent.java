/*
 * Wraps one data component of a list view: the constructor loads the view schema for the given or
 * current version, finds the component element, then loads its table and that table's columns. The
 * other methods work from these three fields: col maps a name to the table's own column spelling,
 * selectColSql and criteria build SQL fragments against the alias t, and readable makes LOB values
 * printable. criteria stores its values in the map it receives and points to them with #{bean.x}
 * placeholders.
 */
package ixrano.platform6.eformclient.service.impl;

import ixrano.platform6.db.dbtablecol.dto.DbTableColDTO;
import ixrano.platform6.db.dbtabletype.dto.DbTable;
import ixrano.platform6.db.utils.DbControlUtil;
import ixrano.platform6.eformbpms.utils.BpmsCacheUtils;
import ixrano.platform6.eformbpms.utils.EformCommonUtils;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.sql.Blob;
import java.sql.Clob;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.InputSource;

/**
 * 列表视图的一个数据组件：视图结构XML中id为组件id的根下元素（属性dbid、idcol、parentcol、fkcol、isorgfilter，
 * 子元素column[@colName]、dataFilter、parameterArea），及其数据表和字段；拼出查询的字段和条件（别名t）
 */
class ViewComponent {

    final Element el;
    final DbTable table;
    final List<DbTableColDTO> cols;

    ViewComponent(BpmsCacheUtils cacheUtils, DbControlUtil dbUtils, String viewId, String version, String componentId)
            throws DocumentException {
        // An empty version falls back to the view's current version.
        if (StringUtils.isEmpty(version)) {
            version = cacheUtils.getViewInfoById(viewId).getCurrentVersion();
        }
        SAXReader reader = new SAXReader();
        // Every external entity resolves to empty input, so DTDs or entities named in the schema
        // are not fetched while parsing.
        reader.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
        Element root = reader.read(new ByteArrayInputStream(cacheUtils.getViewContent(viewId, version).getViewSchema())).getRootElement();
        Element found = null;
        // Only direct children of the root are searched, and there is no break, so with duplicate
        // ids the last match wins.
        for (Element e : root.elements()) {
            if (e.attributeValue("id", "").equals(componentId)) {
                found = e;
            }
        }
        if (found == null) {
            throw new IllegalArgumentException("视图中没有组件：" + componentId);
        }
        el = found;
        table = cacheUtils.getTablesBytableId(el.attributeValue("dbid"));
        cols = dbUtils.getColunmsByTableId(table.getId());
    }

    /** 表的字段名（不分大小写），不是表的字段时为null */
    String col(String name) {
        // Linear scan ignoring case that returns the table's own spelling, so a lowercase name
        // comes back in the case the table stores.
        for (DbTableColDTO col : cols) {
            if (col.getColName().equalsIgnoreCase(name)) {
                return col.getColName();
            }
        }
        return null;
    }

    String idCol() {
        // The default name is "ID"; the result is null when the table has no such column.
        return col(el.attributeValue("idcol", "ID"));
    }

    String parentCol() {
        return col(el.attributeValue("parentcol", "PARENT_ID"));
    }

    /** 组件所列字段（未列时为全部字段），再加上必带的字段 */
    String selectColSql(String... always) {
        // LinkedHashSet keeps the component's column order and drops duplicates, so a required
        // column already listed is selected once.
        Set<String> names = new LinkedHashSet<>();
        for (Element column : el.elements("column")) {
            names.add(col(column.attributeValue("colName")));
        }
        if (names.isEmpty()) {
            for (DbTableColDTO col : cols) {
                names.add(col.getColName());
            }
        }
        for (String name : always) {
            names.add(col(name));
        }
        // Names that are not table columns become null through col and are dropped here: listed A
        // and NOPE plus required ID give "t.A, t.ID".
        names.remove(null);
        return "t." + String.join(", t.", names);
    }

    /**
     * 查询条件，各以and开头：查询参数（键为字段名，字符字段模糊匹配，日期按天）以andOr相连，权限，本机构，
     * 数据过滤（参数取自bean.comparaMap），外键字段fkcol等于pid，流程数据"my"只取当前用户创建的；值都放在bean中
     */
    String criteria(Map<String, Object> bean, String andOr, String orgIdentity, String sqlPermission, String pid) {
        StringBuilder search = new StringBuilder();
        for (Map.Entry<String, Object> e : bean.entrySet()) {
            String name = col(e.getKey());
            // Keys that are not table columns are skipped, as are null or empty values.
            if (name == null || e.getValue() == null || "".equals(e.getValue())) {
                continue;
            }
            // The lookup finds a column, since name was returned by col from the same list.
            String type = cols.stream().filter(c -> c.getColName().equals(name)).findFirst().get().getColType();
            // The placeholder uses the key as given, not the resolved column name, so it points
            // back at the same map entry.
            String value = "#{bean." + e.getKey() + "}";
            // Example: with andOr "or", a DATE key D and a VARCHAR2 key N give "date(t.D) =
            // #{bean.D} or t.N like concat('%', #{bean.N}, '%')".
            search.append(search.length() == 0 ? "" : " " + andOr + " ").append("DATE".equals(type) ? "date(t." + name + ") = " + value
                    : "VARCHAR2".equals(type) || "CLOB".equals(type) ? "t." + name + " like concat('%', " + value + ", '%')" : "t." + name + " = " + value);
        }
        // The search terms are wrapped in parentheses so an andOr of "or" stays inside them and
        // does not loosen the other conditions.
        StringBuilder sql = new StringBuilder(search.length() == 0 ? "" : " and (" + search + ")");
        sql.append(" and (").append(sqlPermission).append(")");
        // The org condition applies unless the component sets isorgfilter to "N", and only when
        // the table has an ORG_IDENTITY column.
        if (!"N".equals(el.attributeValue("isorgfilter")) && col("ORG_IDENTITY") != null) {
            bean.put("orgIdentity", orgIdentity);
            sql.append(" and t.ORG_IDENTITY = #{bean.orgIdentity}");
        }
        Element dataFilter = el.element("dataFilter");
        Element area = el.element("parameterArea");
        // The data filter needs both elements; its parameter values are taken from comparaMap
        // under the area's paraareaid, or are null when no comparaMap was given.
        if (dataFilter != null && area != null) {
            String paraareaid = area.attributeValue("paraareaid");
            Map comparaMap = (Map) bean.get("comparaMap");
            String filter = EformCommonUtils.getDataFilterSql(dataFilter, comparaMap == null ? null : (Map) comparaMap.get(paraareaid), paraareaid, "t");
            sql.append(filter.isEmpty() ? "" : " and " + filter);
        }
        String fkCol = col(el.attributeValue("fkcol"));
        // Added only when fkcol names a real table column and pid is non-empty.
        if (fkCol != null && StringUtils.isNotEmpty(pid)) {
            bean.put("fkValue", pid);
            sql.append(" and t.").append(fkCol).append(" = #{bean.fkValue}");
        }
        if ("my".equals(bean.get("bpmtype")) && col("CREATED_BY") != null) {
            // Refers to currUserId, which the caller must already have put in the map; this method
            // does not set it.
            sql.append(" and t.CREATED_BY = #{bean.currUserId}");
        }
        return sql.toString();
    }

    /** 大字段转为可输出的值：CLOB为文本，BLOB为空串 */
    static <T extends List<Map<String, Object>>> T readable(T rows) {
        // Works in place through Map.Entry.setValue and returns the same list, so calls can wrap a
        // query result directly.
        for (Map<String, Object> row : rows) {
            for (Map.Entry<String, Object> e : row.entrySet()) {
                if (e.getValue() instanceof Blob) {
                    e.setValue("");
                } else if (e.getValue() instanceof Clob) {
                    e.setValue(EformCommonUtils.ClobToString((Clob) e.getValue()));
                }
            }
        }
        return rows;
    }
}

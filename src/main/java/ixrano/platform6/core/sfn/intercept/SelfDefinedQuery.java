/*
 * Builds the SQL fragment only when parseSql is called. The constructor just stores the condition
 * text and the alias.
 */
package ixrano.platform6.core.sfn.intercept;

import ixrano.platform6.commons.utils.JsonHelper;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 自定义查询：把页面传来的条件（JSON数组，每项colName列名、opt比较符、value值）解析为以" and "开头的SQL片段，
 * 列名加上表别名。列名只允许字母、数字和下划线，比较符只允许下列几种，值按SQL字符串转义。
 */
public class SelfDefinedQuery {

    private static final List<String> OPTS = Arrays.asList("=", "<>", ">", ">=", "<", "<=", "like");

    private final String conditions;

    private final String tableAlias;

    public SelfDefinedQuery(String conditions, String tableAlias) {
        this.conditions = conditions;
        this.tableAlias = tableAlias;
    }

    public String parseSql() {
        // Blank input gives an empty fragment, so callers can always append the result.
        if (StringUtils.isBlank(conditions)) {
            return "";
        }
        StringBuilder sql = new StringBuilder();
        // Parsed as a raw List of Maps, so a JSON item that is not an object fails with
        // ClassCastException in the loop.
        List<Map<String, Object>> list = JsonHelper.getInstance().readValue(conditions, List.class);
        for (Map<String, Object> condition : list) {
            String col = String.valueOf(condition.get("colName"));
            // A missing opt means "=". opt is lowercased, so "LIKE" is accepted.
            String opt = condition.get("opt") == null ? "=" : String.valueOf(condition.get("opt")).toLowerCase();
            // One invalid column or operator rejects the whole list, and no partial fragment is
            // returned.
            if (!col.matches("[A-Za-z_][A-Za-z0-9_]*") || !OPTS.contains(opt)) {
                throw new IllegalArgumentException("自定义查询条件不正确：" + col + " " + opt);
            }
            // Backslashes and single quotes are both doubled, so it's becomes it''s.
            String value = String.valueOf(condition.get("value")).replace("\\", "\\\\").replace("'", "''");
            if ("like".equals(opt)) {
                value = "%" + value + "%";
            }
            // For example, colName "NAME", opt "like", value "ab" and alias "t" give " and t.NAME
            // like '%ab%'".
            sql.append(" and ").append(tableAlias).append('.').append(col).append(' ').append(opt)
                    .append(" '").append(value).append('\'');
        }
        return sql.toString();
    }
}

package ixrano.platform6.api.expression;

import ixrano.platform6.api.expression.dto.SysExpression;
import ixrano.platform6.stubs.StubData;

import java.util.HashMap;
import java.util.List;

/**
 * Stand-in for the platform's expression parser. A SQL text names a system variable by its key as one word
 * ("where user_id = _userId", or inside a literal: "like '%_deptId%'"); executeRule puts each handed value in its place,
 * as a quoted SQL literal outside quotes and as escaped text inside one. The variables it knows are listed in
 * stubs/platform-data.json ("expressions").
 */
public class ExpressionParserAPI {

    /** the SQL with the handed variables replaced (null values as NULL, or nothing inside a literal) */
    public static String executeRule(String sql, HashMap<String, Object> params) {
        if (sql == null || params == null) {
            return sql;
        }
        StringBuilder out = new StringBuilder();
        boolean quoted = false;
        int i = 0;
        while (i < sql.length()) {
            char c = sql.charAt(i);
            int end = i;
            if (c == '_' && (i == 0 || !Character.isJavaIdentifierPart(sql.charAt(i - 1)))) {
                while (end < sql.length() && Character.isJavaIdentifierPart(sql.charAt(end))) {
                    end++;
                }
            }
            String name = sql.substring(i, end);
            if (end > i && params.containsKey(name)) {
                Object value = params.get(name);
                String text = value == null ? "" : value.toString().replace("'", "''");
                out.append(quoted ? text : value == null ? "NULL" : "'" + text + "'");
                i = end;
            } else {
                quoted ^= c == '\'';
                out.append(c);
                i++;
            }
        }
        return out.toString();
    }

    /** the variables it knows */
    public static List<SysExpression> getAll() {
        return StubData.list("expressions", SysExpression.class);
    }
}

/*
 * Drives BpmsControlRest's row operations on DYN_IT_ROW, over both the default data source
 * ("dataSource") and a second one ("eform2"). row() builds the body for a single row, page()
 * builds a paged search, and call() posts either one and unwraps responseBody after checking
 * retCode. Every test tags its rows with a nanoTime mark, so rows from earlier runs left in the
 * table do not interfere.
 */
package ixrano.platform6.eformclient.rest;

import static ixrano.platform6.test.Http.json;
import static ixrano.platform6.test.Http.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import com.fasterxml.jackson.databind.JsonNode;

public class BpmsControlRestIT {

    private static final String REST = "/api/platform6/eformclient/BpmsControlRest/";

    private static final String TABLE = "DYN_IT_ROW";

    /** the business table, in the default database and in the second data source's (eform2) */
    @BeforeClass
    public static void tables() throws Exception {
        // Rows written through "eform2" go to the eform2 database and "dataSource" rows go to
        // eform, as the last check of the first test relies on.
        for (String db : new String[] {"eform", "eform2"}) {
            try (Connection c = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/" + db, "root", "")) {
                c.createStatement().execute("CREATE TABLE IF NOT EXISTS " + TABLE
                        + " (ID VARCHAR(50) PRIMARY KEY, NAME VARCHAR(100), MEMO LONGTEXT, PHOTO LONGBLOB, BIRTH DATETIME)");
            }
        }
    }

    /**
     * cols are flat triples of name, value and JDBC type. A length that is not a multiple of 3
     * would overrun the array. With no cols, the body only names a key, as getData and deleteData
     * need. id is null for inserts, where ID comes as a column instead.
     */
    private static Map<String, Object> row(String ds, String id, Object... cols) {
        Map<String, Object> row = new HashMap<>();
        row.put("tableName", TABLE);
        row.put("dataSourceId", ds);
        row.put("primaryKeyValue", id);
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = 0; i < cols.length; i += 3) {
            Map<String, Object> col = new HashMap<>();
            col.put("colName", cols[i]);
            col.put("colValue", cols[i + 1]);
            col.put("colJdbcType", cols[i + 2]);
            list.add(col);
        }
        row.put("tableColDataList", list);
        return row;
    }

    private static JsonNode call(String path, Object body) throws Exception {
        // retCode is a field of the JSON body, separate from the HTTP status that Http already
        // checks.
        JsonNode reply = json(post(REST + path, body));
        assertEquals("200", reply.path("retCode").asText());
        return reply.path("responseBody");
    }

    /**
     * conditions are quadruples of column, operator, value and andFlag. The search is page 1 of 10
     * rows, ordered by ID, so mark+1 comes before mark+2.
     */
    private static Map<String, Object> page(String whereSql, Object... conditions) {
        Map<String, Object> pageParameter = new HashMap<>();
        pageParameter.put("page", 1);
        pageParameter.put("rows", 10);
        pageParameter.put("totalPage", 0);
        pageParameter.put("totalCount", 0);
        List<Map<String, Object>> params = new ArrayList<>();
        for (int i = 0; i < conditions.length; i += 4) {
            Map<String, Object> p = new HashMap<>();
            p.put("colName", conditions[i]);
            p.put("opt", conditions[i + 1]);
            p.put("value", conditions[i + 2]);
            p.put("andFlag", conditions[i + 3]);
            params.add(p);
        }
        Map<String, Object> query = new HashMap<>();
        query.put("pageParameter", pageParameter);
        query.put("searchParams", params);
        Map<String, Object> body = new HashMap<>();
        body.put("tableName", TABLE);
        body.put("queryReqBean", query);
        body.put("whereSql", whereSql);
        body.put("orderBy", "order by ID");
        return body;
    }

    @Test
    public void rowsAreAddedUpdatedReadListedAndDeletedOnEitherDataSource() throws Exception {
        String mark = "IT" + System.nanoTime();
        for (String ds : new String[] {"dataSource", "eform2"}) {
            String id = mark + ds;
            // BIRTH goes in as epoch milliseconds with type TIMESTAMP and must read back as the
            // same number. MEMO goes in as a CLOB.
            assertEquals(1, call("addData/v1", row(ds, null, "ID", id, "VARCHAR", "NAME", mark, "VARCHAR",
                    "MEMO", "备注" + ds, "CLOB", "BIRTH", 1700000000000L, "TIMESTAMP")).asInt());
            call("addDataList/v1", Arrays.asList(row(ds, null, "ID", id + "b", "VARCHAR", "NAME", mark, "VARCHAR")));
            // Renaming the first row to mark+"x" leaves only the "b" row with NAME equal to mark
            // for the list query below.
            assertEquals(1, call("updateData/v1", row(ds, id, "NAME", mark + "x", "VARCHAR")).asInt());

            JsonNode got = call("getData/v1", row(ds, id));
            assertEquals(mark + "x", got.path("NAME").asText());
            assertEquals("备注" + ds, got.path("MEMO").asText());
            assertEquals(1700000000000L, got.path("BIRTH").asLong());
            JsonNode list = call("getDataList/v1", row(ds, null, "NAME", mark, "VARCHAR"));
            assertEquals(1, list.size());
            assertEquals(id + "b", list.get(0).path("ID").asText());

            assertEquals(1, call("deleteData/v1", row(ds, id + "b")).asInt());
            // A deleted or absent row reads back as JSON null.
            assertTrue(call("getData/v1", row(ds, id + "b")).isNull());
        }
        // The row written through eform2 is not visible through the default data source.
        assertTrue(call("getData/v1", row("dataSource", mark + "eform2")).isNull());
    }

    @Test
    public void lobValuesOfPagedRowsAreConvertedPerRow() throws Exception {
        String mark = "IT" + System.nanoTime();
        for (int i = 1; i <= 2; i++) {
            call("addData/v1", row("dataSource", null, "ID", mark + i, "VARCHAR", "NAME", mark, "VARCHAR",
                    "MEMO", "m" + i, "CLOB", "PHOTO", "p" + i, "BLOB"));
        }
        // The CLOB MEMO must come back as text and the BLOB PHOTO as Base64 of its bytes, for each
        // row.
        JsonNode and = call("searchByPage/v1", page("", "NAME", "=", mark, null)).path("result");
        // the caller's where-clause, an and-condition and or-conditions together
        JsonNode or = call("searchByPageOr/v1", page("t1.NAME = '" + mark + "'", "ID", "<>", "x", "true",
                "ID", "=", mark + 1, null, "ID", "=", mark + 2, null)).path("result");
        for (JsonNode rows : new JsonNode[] {and, or}) {
            assertEquals(2, rows.size());
            for (int i = 1; i <= 2; i++) {
                assertEquals("m" + i, rows.get(i - 1).path("MEMO").asText());
                assertEquals(Base64.getEncoder().encodeToString(("p" + i).getBytes()), rows.get(i - 1).path("PHOTO").asText());
            }
        }
    }

    @Test
    public void dictionaryRowsComeFromTheSqlOnTheChosenDataSource() throws Exception {
        String mark = "IT" + System.nanoTime();
        call("addData/v1", row("eform2", null, "ID", mark, "VARCHAR", "NAME", mark + "甲", "VARCHAR",
                "MEMO", "备注", "CLOB", "BIRTH", 1700000000000L, "TIMESTAMP"));
        call("addData/v1", row("eform2", null, "ID", mark + "b", "VARCHAR", "NAME", mark + "乙", "VARCHAR"));
        Map<String, Object> query = new HashMap<>();
        // The SQL is URL-encoded. _userId is replaced with the userId sent (u-admin). keyWord 甲
        // filters on NAME because mapParam marks NAME as a filter, so only the first row matches.
        query.put("sql", URLEncoder.encode("select ID, NAME, MEMO, BIRTH, _userId USER_ID from " + TABLE
                + " where ID like '" + mark + "%'", "UTF-8"));
        query.put("mapParam", "[{\"name\":\"NAME\",\"filter\":true}]");
        query.put("keyWord", "甲");
        query.put("dataCombox", "eform2");
        query.put("dataComboxType", "1");
        query.put("userId", "u-admin");
        JsonNode rows = call("getDicData/v1", query);
        assertEquals(1, rows.size());
        assertEquals("备注", rows.get(0).path("MEMO").asText());
        assertEquals("u-admin", rows.get(0).path("USER_ID").asText());
        // BIRTH comes back as a date only. The pattern accepts either of two adjacent days, since
        // the day depends on the time zone used for formatting.
        assertTrue(rows.get(0).path("BIRTH").asText().matches("2023-11-1[45]"));
    }
}

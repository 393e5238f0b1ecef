package ixrano.platform6.stubs.db;

import static ixrano.platform6.stubs.db.DbRecords.COLS;
import static ixrano.platform6.stubs.db.DbRecords.INDEXES;
import static ixrano.platform6.stubs.db.DbRecords.TABLES;
import static ixrano.platform6.stubs.db.DbRecords.ok;
import static ixrano.platform6.stubs.db.DbRecords.refused;

import ixrano.platform6.core.rest.msg.Muti4Bean;
import ixrano.platform6.core.rest.msg.QueryReqBean;
import ixrano.platform6.core.rest.msg.QueryRespBean;
import ixrano.platform6.core.rest.msg.ResponseMsg;
import ixrano.platform6.core.rest.resteasy.RestEasyController;
import ixrano.platform6.db.dbtabletype.dto.DbTable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import org.apache.commons.lang3.StringUtils;

/**
 * Stand-in for the platform's db service, tables (DbTableRest): table metadata kept in memory (DbRecords.TABLES);
 * a table name is used once; deleting a table deletes its columns and indexes.
 */
@RestEasyController
@Path("/api/platform6/db/DbTableRest")
@Consumes(MediaType.APPLICATION_JSON)
@Produces(MediaType.APPLICATION_JSON)
public class DbTableResource {

    /** tables whose name or comments contain the search */
    @POST
    @Path("/searchDbTableList/v1")
    public ResponseMsg<List<DbTable>> search(String search) {
        return ok(TABLES.find(t -> StringUtils.containsIgnoreCase(t.getTableName(), search)
                || StringUtils.containsIgnoreCase(t.getTableComments(), search)));
    }

    /** {result: "1", id} */
    @POST
    @Path("/saveDbTable/v1")
    public ResponseMsg<Map<String, Object>> save(DbTable table) {
        if (nameUsed(table)) {
            return refused("表名" + table.getTableName() + "已经存在！");
        }
        Map<String, Object> back = new HashMap<>();
        back.put("id", TABLES.insert(table));
        back.put("result", "1");
        return ok(back);
    }

    @POST
    @Path("/deleteDbTable/v1")
    public ResponseMsg<Integer> delete(String id) {
        COLS.delete(c -> id.equals(c.getTableId()));
        INDEXES.delete(i -> id.equals(i.getTableId()));
        return ok(TABLES.delete(t -> t.getId().equals(id)));
    }

    /** dto1: page and search parameters (name and comments contained), dto2: custom-query conditions, dto3: ORDER BY fragment */
    @POST
    @Path("/searchDbTable/v1")
    public ResponseMsg<QueryRespBean<DbTable>> page(Muti4Bean<QueryReqBean<DbTable>, String, String, String> param) {
        return ok(TABLES.page(param.getDto1(), param.getDto2(), param.getDto3(), "tableName", "tableComments"));
    }

    /** the non-null properties; {result: "1"}, "0" when there is no such table */
    @POST
    @Path("/updateDbTable/v1")
    public ResponseMsg<Map<String, Object>> update(DbTable table) {
        if (table.getTableName() != null && nameUsed(table)) {
            return refused("表名" + table.getTableName() + "已经存在！");
        }
        Map<String, Object> back = new HashMap<>();
        back.put("result", TABLES.update(table) ? "1" : "0");
        return ok(back);
    }

    /** tables equal to the example's non-empty properties */
    @POST
    @Path("/selectDbTableList/v1")
    public ResponseMsg<List<DbTable>> list(DbTable example) {
        return ok(TABLES.find(example));
    }

    @POST
    @Path("/getDbTable/v1")
    public ResponseMsg<DbTable> get(String id) {
        return ok(TABLES.get(id));
    }

    private static boolean nameUsed(DbTable table) {
        return !TABLES.find(t -> t.getTableName().equalsIgnoreCase(table.getTableName())
                && !t.getId().equals(table.getId())).isEmpty();
    }
}

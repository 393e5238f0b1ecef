package ixrano.platform6.stubs.db;

import static ixrano.platform6.stubs.db.DbRecords.COMMON_COLS;
import static ixrano.platform6.stubs.db.DbRecords.ok;

import ixrano.platform6.core.rest.msg.Muti3Bean;
import ixrano.platform6.core.rest.msg.QueryReqBean;
import ixrano.platform6.core.rest.msg.QueryRespBean;
import ixrano.platform6.core.rest.msg.ResponseMsg;
import ixrano.platform6.core.rest.resteasy.RestEasyController;
import ixrano.platform6.db.dbcommoncol.dto.DbCommonColDTO;

import java.util.Arrays;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

/**
 * Stand-in for the platform's db service, the common-column library (dbCommonColRest, at the path the callers
 * write): common columns kept in memory (DbRecords.COMMON_COLS).
 */
@RestEasyController
@Path("/api/avicit/platform6/db/dbCommonCol/dbCommonColRest")
@Consumes(MediaType.APPLICATION_JSON)
@Produces(MediaType.APPLICATION_JSON)
public class DbCommonColResource {

    /** dto1: page and search parameters (name and label contained), dto2: ORDER BY fragment */
    @POST
    @Path("/searchByPage/v1")
    public ResponseMsg<QueryRespBean<DbCommonColDTO>> page(Muti3Bean<QueryReqBean<DbCommonColDTO>, String, String> param) {
        return ok(COMMON_COLS.page(param.getDto1(), null, param.getDto2(), "colName", "colLabel"));
    }

    @GET
    @Path("/get/v1/{id}")
    public ResponseMsg<DbCommonColDTO> get(@PathParam("id") String id) {
        return ok(COMMON_COLS.get(id));
    }

    /** answers the new id */
    @POST
    @Path("/save/v1")
    public ResponseMsg<String> save(DbCommonColDTO col) {
        return ok(COMMON_COLS.insert(col));
    }

    @POST
    @Path("/updateSensitive/v1")
    public ResponseMsg<Integer> update(DbCommonColDTO col) {
        return ok(COMMON_COLS.update(col) ? 1 : 0);
    }

    @POST
    @Path("/deleteByIds/v1")
    public ResponseMsg<Integer> delete(String[] ids) {
        return ok(COMMON_COLS.delete(c -> Arrays.asList(ids).contains(c.getId())));
    }
}

package ixrano.platform6.stubs.db;

import static ixrano.platform6.stubs.db.DbRecords.INDEXES;
import static ixrano.platform6.stubs.db.DbRecords.ok;

import ixrano.platform6.core.rest.msg.Muti3Bean;
import ixrano.platform6.core.rest.msg.QueryReqBean;
import ixrano.platform6.core.rest.msg.QueryRespBean;
import ixrano.platform6.core.rest.msg.ResponseMsg;
import ixrano.platform6.core.rest.resteasy.RestEasyController;
import ixrano.platform6.db.dbtableindex.dto.DbTableIndexDTO;

import java.util.Arrays;
import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

/**
 * Stand-in for the platform's db service, table indexes (DbTableIndexRest): index metadata kept in memory
 * (DbRecords.INDEXES).
 */
@RestEasyController
@Path("/api/platform6/db/dbtableindex/DbTableIndexRest")
@Consumes(MediaType.APPLICATION_JSON)
@Produces(MediaType.APPLICATION_JSON)
public class DbTableIndexResource {

    /** dto1: page and search parameters (name and columns contained), dto2: organisation, dto3: ORDER BY fragment */
    @POST
    @Path("/searchByPage/v1")
    public ResponseMsg<QueryRespBean<DbTableIndexDTO>> page(Muti3Bean<QueryReqBean<DbTableIndexDTO>, String, String> param) {
        return ok(INDEXES.page(param.getDto1(), null, param.getDto3(), "indexName", "indexCol"));
    }

    /** an index of a known id gets the non-null properties, the others are added (no type: Normal) */
    @POST
    @Path("/insertOrUpdateDbTableIndex/v1")
    public ResponseMsg<Void> save(List<DbTableIndexDTO> indexes) {
        for (DbTableIndexDTO index : indexes) {
            if (!INDEXES.update(index)) {
                index.setIndexType(index.getIndexType() == null ? "Normal" : index.getIndexType());
                INDEXES.insert(index);
            }
        }
        return ok(null);
    }

    @POST
    @Path("/deleteByIds/v1")
    public ResponseMsg<Integer> delete(String[] ids) {
        return ok(INDEXES.delete(i -> Arrays.asList(ids).contains(i.getId())));
    }

    @POST
    @Path("/getIndexByTableId/v1")
    public ResponseMsg<List<DbTableIndexDTO>> byTable(String tableId) {
        return ok(INDEXES.find(i -> tableId.equals(i.getTableId())));
    }

    @POST
    @Path("/getIndexById/v1")
    public ResponseMsg<DbTableIndexDTO> get(String id) {
        return ok(INDEXES.get(id));
    }

    /** the indexes of that name, in any case */
    @POST
    @Path("/getIndexByName/v1")
    public ResponseMsg<List<DbTableIndexDTO>> byName(String name) {
        return ok(INDEXES.find(i -> i.getIndexName().equalsIgnoreCase(name)));
    }
}

package ixrano.platform6.stubs.db;

import static ixrano.platform6.stubs.db.DbRecords.COLS;
import static ixrano.platform6.stubs.db.DbRecords.ok;

import ixrano.platform6.core.rest.msg.ResponseMsg;
import ixrano.platform6.core.rest.resteasy.RestEasyController;
import ixrano.platform6.db.dbtablecol.dto.DbTableColDTO;

import java.util.Comparator;
import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

/**
 * Stand-in for the platform's db service, table columns (the service the column screens and DbControlUtil use):
 * column metadata kept in memory (DbRecords.COLS).
 */
@RestEasyController
@Path("/api/platform6/db/dbtablecol/DbTableColRest")
@Consumes(MediaType.APPLICATION_JSON)
@Produces(MediaType.APPLICATION_JSON)
public class DbTableColResource {

    /** the table's columns by colOrder */
    @POST
    @Path("/getColunmsByTableId/v1")
    public ResponseMsg<List<DbTableColDTO>> byTable(String tableId) {
        List<DbTableColDTO> cols = COLS.find(c -> tableId.equals(c.getTableId()));
        cols.sort(Comparator.comparing(DbTableColDTO::getColOrder, Comparator.nullsLast(Comparator.naturalOrder())));
        return ok(cols);
    }

    @POST
    @Path("/getDbTableCol/v1")
    public ResponseMsg<DbTableColDTO> get(String id) {
        return ok(COLS.get(id));
    }

    /** a column of a known id gets the non-null properties, the others are added (not a key: colIsPk "N") */
    @POST
    @Path("/insertOrUpdateDbTableCol/v1")
    public ResponseMsg<Integer> save(List<DbTableColDTO> cols) {
        for (DbTableColDTO col : cols) {
            if (!COLS.update(col)) {
                col.setColIsPk(col.getColIsPk() == null ? "N" : col.getColIsPk());
                COLS.insert(col);
            }
        }
        return ok(cols.size());
    }
}

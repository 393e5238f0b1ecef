package ixrano.platform6.stubs.eform;

import static ixrano.platform6.stubs.db.DbRecords.ok;

import ixrano.platform6.core.rest.msg.ResponseMsg;
import ixrano.platform6.core.rest.resteasy.RestEasyController;
import ixrano.platform6.eform.dto.EformCustomButton;
import ixrano.platform6.stubs.db.DbRecords;

import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

/**
 * Stand-in for the eform service's custom buttons of a form version (host eform,
 * /api/platform6/eform/eformCustomButton/...): the buttons are kept in memory by id.
 */
@RestEasyController
@Path("/api/platform6/eform/eformCustomButton")
@Consumes(MediaType.APPLICATION_JSON)
@Produces(MediaType.APPLICATION_JSON)
public class EformCustomButtonRest {

    private final DbRecords<EformCustomButton> buttons = new DbRecords<>();

    /** the buttons of the example's tableId (all when it has none), by orderBy */
    @POST
    @Path("/search/v1")
    public ResponseMsg<List<EformCustomButton>> search(EformCustomButton example) {
        String tableId = example == null ? null : example.getTableId();
        List<EformCustomButton> found = buttons.find(b -> tableId == null || tableId.equals(b.getTableId()));
        DbRecords.sort(found, "ORDER_BY");
        return ok(found);
    }

    /** inserts the buttons without id (a new id each), replaces those with one */
    @POST
    @Path("/savelist/v1")
    public ResponseMsg<Integer> savelist(List<EformCustomButton> list) {
        list.forEach(buttons::insert);
        return ok(list.size());
    }

    @GET
    @Path("/get/v1/{id}")
    public ResponseMsg<EformCustomButton> get(@PathParam("id") String id) {
        return ok(buttons.get(id));
    }

    /** copies the given non-null properties onto the stored button; 0 when there is none */
    @POST
    @Path("/update/v1")
    public ResponseMsg<Integer> update(EformCustomButton button) {
        return ok(buttons.update(button) ? 1 : 0);
    }

    @POST
    @Path("/delete/v1")
    public ResponseMsg<Integer> delete(String id) {
        return ok(buttons.delete(b -> b.getId().equals(id)));
    }
}

package ixrano.platform6.stubs.eform;

import ixrano.platform6.commons.utils.ComUtil;
import ixrano.platform6.commons.utils.PojoUtil;
import ixrano.platform6.core.rest.msg.ResponseMsg;
import ixrano.platform6.core.rest.resteasy.RestEasyController;
import ixrano.platform6.eform.dto.EformCustomButton;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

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

    private final Map<String, EformCustomButton> buttons = new ConcurrentHashMap<>();

    /** the buttons of the example's tableId (all when it has none), by orderBy */
    @POST
    @Path("/search/v1")
    public ResponseMsg<List<EformCustomButton>> search(EformCustomButton example) {
        String tableId = example == null ? null : example.getTableId();
        return reply(buttons.values().stream().filter(b -> tableId == null || tableId.equals(b.getTableId()))
                .sorted(Comparator.comparing(EformCustomButton::getOrderBy, Comparator.nullsLast(Comparator.naturalOrder())))
                .collect(Collectors.toList()));
    }

    /** inserts the buttons without id (a new id each), replaces those with one */
    @POST
    @Path("/savelist/v1")
    public ResponseMsg<Integer> savelist(List<EformCustomButton> list) {
        for (EformCustomButton button : list) {
            if (button.getId() == null || button.getId().isEmpty()) {
                button.setId(ComUtil.getId());
            }
            buttons.put(button.getId(), button);
        }
        return reply(list.size());
    }

    @GET
    @Path("/get/v1/{id}")
    public ResponseMsg<EformCustomButton> get(@PathParam("id") String id) {
        return reply(buttons.get(id));
    }

    /** copies the given non-null properties onto the stored button; 0 when there is none */
    @POST
    @Path("/update/v1")
    public ResponseMsg<Integer> update(EformCustomButton button) {
        EformCustomButton stored = button.getId() == null ? null : buttons.get(button.getId());
        if (stored != null) {
            PojoUtil.copyProperties(stored, button, true);
        }
        return reply(stored == null ? 0 : 1);
    }

    @POST
    @Path("/delete/v1")
    public ResponseMsg<Integer> delete(String id) {
        return reply(buttons.remove(id) == null ? 0 : 1);
    }

    private static <T> ResponseMsg<T> reply(T body) {
        ResponseMsg<T> msg = new ResponseMsg<>();
        msg.setResponseBody(body);
        return msg;
    }
}

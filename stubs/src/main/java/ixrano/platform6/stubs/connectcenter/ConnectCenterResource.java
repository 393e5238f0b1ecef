package ixrano.platform6.stubs.connectcenter;

import ixrano.platform6.api.connectcenter.ConnectType;
import ixrano.platform6.core.rest.msg.ResponseMsg;
import ixrano.platform6.core.rest.resteasy.RestEasyController;
import ixrano.platform6.stubs.StubData;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * Stand-in for the platform's connect center (host "connectcenter"), its tree of connection types: the types of
 * stubs/platform-data.json ("connectTypes": id, name, parentId, the roots' parentId being "-1") and the connection
 * objects filed under them ("connectObjects": id, name, connectType — "1" for a database —, nodeType = the id of
 * the type they are filed under).
 */
@RestEasyController
@Path("/api/platform6/connectcenter/connectrest")
@Consumes(MediaType.APPLICATION_JSON)
@Produces(MediaType.APPLICATION_JSON)
public class ConnectCenterResource {

    /** the types whose parent is the example's parentId */
    @POST
    @Path("/getConnectTypeList/v1")
    public ResponseMsg<List<ConnectType>> getConnectTypeList(ConnectType example) {
        return ok(children(example.getParentId()));
    }

    /** whether the type has types under it */
    @POST
    @Path("/isParentNodeOfConnectType/v1")
    public ResponseMsg<Boolean> isParentNodeOfConnectType(String id) {
        return ok(!children(id.trim()).isEmpty());
    }

    /** id and name of the objects of the kind (connectType) filed under the type (nodeType) */
    @POST
    @Path("/getConnectObjectMap/v1")
    public ResponseMsg<List<Map<String, Object>>> getConnectObjectMap(Map<String, Object> param) {
        List<Map<String, Object>> objects = new ArrayList<>();
        for (JsonNode object : StubData.get("connectObjects")) {
            if (object.path("connectType").asText().equals(String.valueOf(param.get("connectType")))
                    && object.path("nodeType").asText().equals(String.valueOf(param.get("nodeType")))) {
                Map<String, Object> map = new LinkedHashMap<>();
                map.put("id", object.path("id").asText());
                map.put("name", object.path("name").asText());
                objects.add(map);
            }
        }
        return ok(objects);
    }

    private static List<ConnectType> children(String parentId) {
        List<ConnectType> children = new ArrayList<>();
        for (ConnectType type : StubData.list("connectTypes", ConnectType.class)) {
            if (type.getParentId().equals(parentId)) {
                children.add(type);
            }
        }
        return children;
    }

    static <T> ResponseMsg<T> ok(T body) {
        ResponseMsg<T> msg = new ResponseMsg<>();
        msg.setResponseBody(body);
        return msg;
    }
}

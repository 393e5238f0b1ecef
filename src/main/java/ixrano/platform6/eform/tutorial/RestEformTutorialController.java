/*
 * Exposes three JSON GET endpoints under one REST path. Two of them build their reply text
 * directly, and getName passes its path value to DemoEquipService. Each endpoint wraps its string
 * in a ResponseMsg body.
 */
package ixrano.platform6.eform.tutorial;

import ixrano.platform6.core.rest.msg.ResponseMsg;
import ixrano.platform6.core.rest.resteasy.RestEasyController;
import ixrano.platform6.eform.tutorial.demoequip.service.DemoEquipService;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * 示例：
 * REST接口示例
 */
@RestEasyController
@Path("/api/platform6/eform/tutorial")
public class RestEformTutorialController {

    /**
     * Returns the path id joined to the current time in milliseconds. For example, id "a1" gives
     * "a1:" followed by that millisecond count.
     */
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    @Path("/get/v1/{id}")
    public ResponseMsg<String> get(@PathParam("id") String id) {
        ResponseMsg<String> responseMsg = new ResponseMsg();
        responseMsg.setResponseBody(id + ":" + System.currentTimeMillis());
        return responseMsg;
    }

    /**
     * The reply body is whatever findCodeByValue returns for the path value.
     */
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    @Path("/getName/v1/{value}")
    public ResponseMsg<String> getName(@PathParam("value") String value) {
        ResponseMsg<String> responseMsg = new ResponseMsg();
        responseMsg.setResponseBody(service.findCodeByValue(value));
        return responseMsg;
    }


    /**
     * Returns "Test" with the current milliseconds appended and no separator.
     */
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    @Path("/getTest/v1")
    public ResponseMsg<String> getTest() {
        ResponseMsg<String> responseMsg = new ResponseMsg();
        responseMsg.setResponseBody("Test" + System.currentTimeMillis());
        return responseMsg;
    }

    /**
     * Injected by Spring and used only by getName.
     */
    @Autowired
    private DemoEquipService service;
}

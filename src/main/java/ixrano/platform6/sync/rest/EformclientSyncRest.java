/*
 * Exposes one JSON POST endpoint that unpacks a three-value bean and passes the values to
 * EformclientSyncUtils.syncData. When that call completes without throwing, the endpoint returns
 * an empty success message.
 */
package ixrano.platform6.sync.rest;

import ixrano.platform6.core.rest.msg.Muti3Bean;
import ixrano.platform6.core.rest.msg.ResponseMsg;
import ixrano.platform6.core.rest.resteasy.RestEasyController;
import ixrano.platform6.sync.util.EformclientSyncUtils;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;

@RestEasyController
@Path(value = "/api/platform6/eformclient/sync")
@RequestMapping(value = "/api/platform6/eformclient/sync")
@Api(tags = {"eformclientSync, platform-eformclient, 6.3.5"},
        description = "表单数据同步")
@ApiResponses(value = {
        @ApiResponse(code = 200, message = "操作成功"),
        @ApiResponse(code = 10021, message = "接口停用"),
        @ApiResponse(code = 10014, message = "内部错误")})
public class EformclientSyncRest {

    @Autowired
    private EformclientSyncUtils eformclientSyncUtils;

    @POST
    @Path("/doSyncData/v1")
    @Produces("application/json")
    @Consumes("application/json")
    public ResponseMsg<Void> doSyncData(Muti3Bean<String, String, String> data) throws Exception {

        // dto1 is the target datasource id, dto2 selects "eform" or "view", and dto3 is the form
        // or view id; any other dto2 value leaves nothing to synchronise.
        String datasource_id = data.getDto1();
        String type = data.getDto2();
        String fieldId = data.getDto3();


        // Runs synchronously, and any exception propagates to the REST framework instead of being
        // mapped to a ResponseMsg here.
        eformclientSyncUtils.syncData(datasource_id, type, fieldId); // 同步具体表单数据

        // A default ResponseMsg without a body signals success to the caller.
        ResponseMsg<Void> responseMsg = new ResponseMsg<Void>();

        return responseMsg;
    }

}

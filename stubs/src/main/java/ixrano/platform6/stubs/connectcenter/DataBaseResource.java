package ixrano.platform6.stubs.connectcenter;

import ixrano.platform6.api.connectcenter.DataBase;
import ixrano.platform6.core.rest.msg.ResponseMsg;
import ixrano.platform6.core.rest.resteasy.RestEasyController;
import ixrano.platform6.stubs.StubData;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * Stand-in for the connect center's database management (host "connectcenter"): the JDBC connection of a
 * database among its connection objects (stubs/platform-data.json "connectObjects" of connectType "1":
 * driver, urlValue, userName, passWord).
 */
@RestEasyController
@Path("/api/platform6/database/manage")
@Consumes(MediaType.APPLICATION_JSON)
@Produces(MediaType.APPLICATION_JSON)
public class DataBaseResource {

    @POST
    @Path("/getDataBase/v1")
    public ResponseMsg<DataBase> getDataBase(String dataId) {
        JsonNode object = StubData.byId("connectObjects", dataId.trim());
        if (!object.path("connectType").asText().equals("1")) {
            ResponseMsg<DataBase> msg = new ResponseMsg<>();
            msg.setRetCode("500");
            msg.setErrorDesc("数据库不存在：" + dataId);
            return msg;
        }
        DataBase dataBase = new DataBase();
        dataBase.setDriver(object.path("driver").asText());
        dataBase.setUrlValue(object.path("urlValue").asText());
        dataBase.setUserName(object.path("userName").asText());
        dataBase.setPassWord(object.path("passWord").asText());
        return ConnectCenterResource.ok(dataBase);
    }
}

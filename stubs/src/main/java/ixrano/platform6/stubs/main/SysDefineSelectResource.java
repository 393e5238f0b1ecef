package ixrano.platform6.stubs.main;

import ixrano.platform6.core.rest.msg.Muti3Bean;
import ixrano.platform6.core.rest.msg.ResponseMsg;
import ixrano.platform6.core.rest.resteasy.RestEasyController;
import ixrano.platform6.stubs.StubData;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * Stand-in for the platform's custom selects (host "main", SysDefineSelectRest): the selects of
 * stubs/platform-data.json ("defineSelects": code to name and sql) run on the default database. The SQL names its
 * values (":name"); they are bound as parameters: each request parameter by its name (one value, or the list of
 * them), and "id", the selected ids separated by commas, as a list (for "in (:id)").
 */
@RestEasyController
@Path("/api/platform6/SysDefineSelectRest")
@Consumes(MediaType.APPLICATION_JSON)
@Produces(MediaType.APPLICATION_JSON)
public class SysDefineSelectResource {

    @Autowired
    private JdbcTemplate jdbcTemplate;

    /** the rows of the select code (dto2) for the request parameters (dto1) and the ids (dto3) */
    @POST
    @Path("/searchBySqlExecSQLNoPage/v1")
    public ResponseMsg<List<Map<String, Object>>> searchBySqlExecSQLNoPage(Muti3Bean<Map<String, String[]>, String, String> bean) {
        ResponseMsg<List<Map<String, Object>>> msg = new ResponseMsg<>();
        JsonNode select = StubData.get("defineSelects").path(bean.getDto2());
        if (!select.has("sql")) {
            msg.setRetCode("500");
            msg.setErrorDesc("自定义选择不存在：" + bean.getDto2());
            return msg;
        }
        MapSqlParameterSource params = new MapSqlParameterSource();
        if (bean.getDto1() != null) {
            for (Map.Entry<String, String[]> e : bean.getDto1().entrySet()) {
                params.addValue(e.getKey(), e.getValue().length == 1 ? e.getValue()[0] : Arrays.asList(e.getValue()));
            }
        }
        params.addValue("id", Arrays.asList(String.valueOf(bean.getDto3()).split(",")));
        try {
            msg.setResponseBody(new NamedParameterJdbcTemplate(jdbcTemplate).queryForList(select.path("sql").asText(), params));
        } catch (RuntimeException e) {
            msg.setRetCode("500");
            msg.setErrorDesc(e.getMessage());
        }
        return msg;
    }
}

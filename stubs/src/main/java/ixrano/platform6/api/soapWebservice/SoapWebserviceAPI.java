package ixrano.platform6.api.soapWebservice;

import ixrano.platform6.stubs.StubData;

import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;

import org.springframework.stereotype.Component;

/**
 * Stand-in for the platform's SOAP web-service client. The outside services cannot be reached here, so it answers
 * with the SOAP request it would send: the configuration of stubs/platform-data.json ("soapConfigs": id, endpoint,
 * namespace, operation) names the operation, the parameters become its elements.
 */
@Component("soapWebserviceAPI")
public class SoapWebserviceAPI {

    /** the request envelope for the configured operation; refuses an unknown configuration id */
    public String webserviceRq(String wsConfigId, Map<String, Object> params) {
        JsonNode config = StubData.byId("soapConfigs", wsConfigId);
        if (config.isMissingNode()) {
            throw new IllegalArgumentException("unknown web service configuration: " + wsConfigId);
        }
        String operation = config.path("operation").asText();
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, Object> param : params.entrySet()) {
            body.append('<').append(param.getKey()).append('>').append(escape(param.getValue()))
                    .append("</").append(param.getKey()).append('>');
        }
        return "<!-- POST " + config.path("endpoint").asText() + " -->"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + "<" + operation + " xmlns=\"" + escape(config.path("namespace").asText()) + "\">" + body
                + "</" + operation + "></soap:Body></soap:Envelope>";
    }

    private static String escape(Object value) {
        return value == null ? "" : value.toString().replace("&", "&amp;").replace("<", "&lt;")
                .replace(">", "&gt;").replace("\"", "&quot;");
    }
}

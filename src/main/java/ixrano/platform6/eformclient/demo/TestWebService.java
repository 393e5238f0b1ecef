/*
 * Serves an HTTP endpoint that calls a configured SOAP web service with one fixed parameter and
 * returns what the service sends back.
 */
package ixrano.platform6.eformclient.demo;

import ixrano.platform6.api.soapWebservice.SoapWebserviceAPI;
import ixrano.platform6.core.spring.SpringFactory;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/eform/testWebService")
public class TestWebService {
    @ResponseBody
    @RequestMapping(value = "/getValue")
    public String getValue(HttpServletRequest request) {
        // The request argument is never read, so the only input sent is this fixed province name.
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("byProvinceName", "北京");
        // The API is looked up by bean name on every request and cast, so a bean of another type
        // throws ClassCastException here.
        SoapWebserviceAPI soapWebserviceAPI = (SoapWebserviceAPI) SpringFactory.getBean("soapWebserviceAPI");
        // calls the web service configured under this id
        // The service's reply is written out unchanged as the response body.
        return soapWebserviceAPI.webserviceRq("102180370133c9c089f947cf6732ec59", param);
    }
}

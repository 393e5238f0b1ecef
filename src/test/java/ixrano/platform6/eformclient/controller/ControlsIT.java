/*
 * Checks the e-form linkage endpoints, the portal's menu and workflow counts and the web-service
 * demo over HTTP against a running server, through the Http helpers. linkage posts a
 * setLinkageValue form that names a demo linkage class and returns the raw body. options posts
 * getLinkageValue with either SQL text or a common-code name and parses the JSON reply. The tests
 * depend on data already on the server, such as ORG_ROOT's menus and the PLATFORM_YES_NO code.
 */
package ixrano.platform6.eformclient.controller;

import static ixrano.platform6.test.Http.form;
import static ixrano.platform6.test.Http.get;
import static ixrano.platform6.test.Http.json;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;

import org.junit.Test;

import com.fasterxml.jackson.databind.JsonNode;

/** Linkage (C4), portal counts (C5) and the web-service demo (C7). */
public class ControlsIT {

    private static final String LINKAGE = "/platform/eform/linkage/";

    private static String linkage(String impl, String value) throws IOException {
        // The class name gets the demo package prefix, so "TestCity" becomes
        // ixrano.platform6.eformclient.demo.TestCity. The raw body is returned so callers can
        // compare exact JSON text.
        return form(LINKAGE + "setLinkageValue", "value", value, "linkageResultType", "1",
                "linkageImpl", "ixrano.platform6.eformclient.demo." + impl);
    }

    private static JsonNode options(String linkageResult, String pageParams) throws IOException {
        // value is fixed at v1, so a #{value} placeholder in the SQL yields v1, which is the
        // lookupCode the SQL test expects.
        return json(form(LINKAGE + "getLinkageValue", "value", "v1", "pageParams", pageParams, "linkageResult", linkageResult));
    }

    @Test
    public void linkageClassesAnswerAndUnknownOneFails() throws Exception {
        // The whole body is compared as a string, so key order and character encoding both matter.
        assertEquals("[{\"value\":\"海淀区\",\"key\":\"HD\"},{\"value\":\"朝阳区\",\"key\":\"CY\"}]", linkage("TestCity", "BJ"));
        // The fourth list entry's value is 深圳 with the passed value appended, which shows the
        // input reaches the class.
        assertEquals("深圳x", json(linkage("TestList", "x")).get(3).path("value").asText());
        assertEquals("\"TEST=BJ\"", linkage("TestString", "BJ"));
        // Send throws an IOException for any status of 400 or more, and its message carries "HTTP
        // <status>". The check accepts only 500.
        for (String impl : new String[] {"NoSuchLinkage", "TestOpinion"}) {
            try {
                linkage(impl, "BJ");
                fail("an unknown or other class must fail: " + impl);
            } catch (IOException e) {
                assertTrue(e.getMessage(), e.getMessage().contains("HTTP 500"));
            }
        }
    }

    @Test
    public void sqlAndLookupOptions() throws Exception {
        // #{pageParams.a.b} walks the nested pageParams JSON. The apostrophe in "it's" must come
        // back unchanged as lookupName.
        JsonNode sql = options("select #{value} as `KEY`, #{pageParams.a.b} as `VALUE`", "{\"a\":{\"b\":\"it's\"}}");
        assertEquals("v1", sql.path("list").get(0).path("lookupCode").asText());
        assertEquals("it's", sql.path("list").get(0).path("lookupName").asText());
        // The Java literal is the JSON {"dir":"C:\\"}, which decodes to C:\, so a trailing
        // backslash in a parameter must survive into the result.
        assertEquals("C:\\", options("select #{value} as `KEY`, #{pageParams.dir} as `VALUE`", "{\"dir\":\"C:\\\\\"}")
                .path("list").get(0).path("lookupName").asText());
        // Rule errors arrive in the "error" field of a successful reply; an HTTP error would make
        // form throw. Three columns break the two-field rule.
        assertEquals("联动控件:sql查询语句错误，只允许包含两个查询字段！", options("select 1 a, 2 b, 3 c", "{}").path("error").asText());
        // Two columns pass the count rule but fail because they are not named key and value.
        assertEquals("联动控件:sql查询语句错误，没有包含名为key和value的字段！", options("select 1 a, 2 b", "{}").path("error").asText());
        // Text that is not SQL is looked up as a common-code name; entry 1 of PLATFORM_YES_NO is
        // 否.
        assertEquals("否", options("PLATFORM_YES_NO", "{}").path("list").get(1).path("lookupName").asText());
        assertEquals("联动控件:通用代码[NO_SUCH]不存在，请检查！", options("NO_SUCH", "{}").path("error").asText());
    }

    @Test
    public void portalCountsFollowMenusAndWorkflow() throws Exception {
        JsonNode counts = json(get("/platform/eform/bpmsStatisticsController/getEformModuleCount"));
        // ORG_ROOT's enabled menus with a URL: two e-form menus, one common form
        assertEquals(2, counts.path("eformmenucount").asInt());
        assertEquals(1, counts.path("commonformcount").asInt());
        assertEquals(3, counts.path("allmenucount").asInt());
        assertEquals("m-notice", counts.path("commonform").get(0).path("id").asText());
        // Each count must equal the length of its own list, whatever instances the workflow holds.
        assertEquals(counts.path("cformwf").size(), counts.path("cformwfcount").asInt());
        assertEquals(counts.path("eformwf").size(), counts.path("eformwfcount").asInt());
        assertTrue(counts.path("cformwfcount").asInt() >= 2);
    }

    @Test
    public void webServiceDemoAnswers() throws Exception {
        String answer = get("/platform/eform/testWebService/getValue");
        // Only this fragment is checked, so the rest of the reply may vary.
        assertTrue(answer, answer.contains("<getSupportCity xmlns=\"http://ws.example.com/\"><byProvinceName>北京</byProvinceName>"));
    }
}

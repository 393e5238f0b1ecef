/*
 * Integration tests run against a live server. One checks that the sample REST endpoints return
 * retCode 200 and a body built from their input. The other drives the demo equipment controller
 * through save, paged search, the edit page, the name lookup and delete. Its records carry a
 * nanoTime mark, so the search counts only what this run saved.
 */
package ixrano.platform6.eform.tutorial;

import static ixrano.platform6.test.Http.get;
import static ixrano.platform6.test.Http.form;
import static ixrano.platform6.test.Http.json;
import static ixrano.platform6.test.Http.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ixrano.platform6.test.Http;

import java.util.Collections;

import org.junit.Test;

import com.fasterxml.jackson.databind.JsonNode;

public class TutorialIT {

    /**
     * Base path shared by every demo equipment call; it ends with a slash so operation names
     * append directly.
     */
    private static final String DEMO = "/platform/eform/tutorial/demoequip/DemoEquipController/";

    @Test
    public void restSamplesAnswer() throws Exception {
        JsonNode test = json(get("/api/platform6/eform/tutorial/getTest/v1"));
        assertEquals("200", test.path("retCode").asText());
        assertTrue(test.path("responseBody").asText().startsWith("Test"));
        assertTrue(json(get("/api/platform6/eform/tutorial/get/v1/a1")).path("responseBody").asText().startsWith("a1:"));
    }

    @Test
    public void demoEquipmentIsSavedPagedEditedAndDeleted() throws Exception {
        String mark = "IT" + System.nanoTime();
        for (String code : new String[] {"A", "B"}) {
            // An empty id in the data JSON makes the save a create. The codes end in A and B so
            // the two rows differ.
            JsonNode saved = json(form(DEMO + "operation/save", "data",
                    "{\"id\":\"\",\"equipCode\":\"" + mark + code + "\",\"equipName\":\"" + mark + "\",\"purchaseDate\":\"2026-03-01\"}"));
            assertEquals("success", saved.path("flag").asText());
        }
        String param = Http.query(Collections.singletonMap("param", "{\"equipName\":\"" + mark + "\"}"));
        // With rows=1 and page=2 the page holds only the second of the two marked rows, while
        // total still counts both.
        JsonNode page = json(get(DEMO + "operation/getDemoEquipsByPage" + param + "&page=2&rows=1"));
        assertEquals(2, page.path("total").asInt());
        assertEquals(1, page.path("rows").size());
        JsonNode row = page.path("rows").get(0);
        String id = row.path("id").asText();

        // The edit page and the getName API must both show the code of the row read from the page,
        // tying the id to its record.
        assertTrue(get(DEMO + "operation/Edit/" + id).contains(row.path("equipCode").asText()));
        assertEquals(row.path("equipCode").asText(),
                json(get("/api/platform6/eform/tutorial/getName/v1/" + id)).path("responseBody").asText());

        assertEquals("success", json(post(DEMO + "operation/delete", new String[] {id})).path("flag").asText());
        // No paging arguments here; after one delete only one marked row is left.
        assertEquals(1, json(get(DEMO + "operation/getDemoEquipsByPage" + param)).path("total").asInt());

        // An empty key in the delete array comes back as failure with an error message instead of
        // success.
        JsonNode refused = json(post(DEMO + "operation/delete", new String[] {""}));
        assertEquals("failure", refused.path("flag").asText());
        assertEquals("删除失败！传入的参数主键为null", refused.path("error").asText());
    }
}

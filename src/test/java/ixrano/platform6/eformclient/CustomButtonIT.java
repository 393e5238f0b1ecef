/*
 * Drives the custom-button endpoints over HTTP in one sequence. An empty table id lists nothing, a
 * save of two buttons under a fresh table id lists them back, and a script saved for the second
 * button shows on its script page. Deleting that button leaves only the first.
 */
package ixrano.platform6.eformclient;

import static ixrano.platform6.test.Http.form;
import static ixrano.platform6.test.Http.get;
import static ixrano.platform6.test.Http.json;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.fasterxml.jackson.databind.JsonNode;

public class CustomButtonIT {

    private static final String CUSTOM = "/platform/eform/custom/";

    @Test
    public void buttonsAreListedSavedScriptedAndDeleted() throws Exception {
        // nanoTime gives a fresh table id, so buttons saved by earlier runs never appear in these
        // lists.
        String table = "IT" + System.nanoTime();
        assertEquals("[]", form(CUSTOM + "list", "tableId", ""));
        assertTrue(json(form(CUSTOM + "save", "tableId", table, "data",
                "[{\"buttonCode\":\"insert\",\"buttonName\":\"A\",\"orderBy\":1,\"isDefault\":\"Y\"},"
                        + "{\"buttonCode\":\"update\",\"buttonName\":\"B\",\"orderBy\":2}]")).path("success").asBoolean());
        JsonNode buttons = json(form(CUSTOM + "list", "tableId", table));
        assertEquals(2, buttons.size());
        // The first button was sent with isDefault "Y" but must list back as "N".
        assertEquals("N", buttons.get(0).path("isDefault").asText());
        String id = buttons.get(1).path("id").asText();

        form(CUSTOM + "saveScript", "str", "{\"id\":\"" + id + "\",\"tableId\":\"" + table + "\",\"script\":\"run(1)\"}");
        String page = get(CUSTOM + "initScript?id=" + id);
        assertTrue(page.contains(">run(1)</textarea>") && page.contains(">B</dd>"));

        form(CUSTOM + "delete", "id", id, "tableId", table);
        buttons = json(form(CUSTOM + "list", "tableId", table));
        assertEquals(1, buttons.size());
        assertEquals("A", buttons.get(0).path("buttonName").asText());
    }
}

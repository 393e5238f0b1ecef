/*
 * Integration tests for form-model management. The file also holds the helpers BpmsDesignIT
 * imports: the path M, root(), find(), category(), module() and addForm(). Each test builds its
 * own category under the organisation's root and marks its codes with mark(), so counts and
 * searches see only what it made. Covered here are number suggestions, trees and paging, edit
 * pages, guarded deletes, class configurations, moving forms and sharing a form with ORG_BRANCH.
 */
package ixrano.platform6.eformclient;

import static ixrano.platform6.test.Http.form;
import static ixrano.platform6.test.Http.get;
import static ixrano.platform6.test.Http.json;
import static ixrano.platform6.test.Http.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;

import org.junit.Test;

import com.fasterxml.jackson.databind.JsonNode;

/** Form-model management: categories, modules, class configurations, forms and sharing (M1-M5, M12) */
public class BpmsManageIT {

    /**
     * Base path of the manage controller; every action name is appended to it.
     */
    static final String M = "/platform/eform/bpmsManageController/";

    /**
     * nanoTime keeps names distinct between tests and runs, so filters by this mark match only
     * this run's rows.
     */
    static String mark() {
        return "IT" + System.nanoTime();
    }

    /** the organisation's root category, made on the first load of the tree */
    static String root() throws IOException {
        // Loading the tree with id -1 returns the root first, with pId -1.
        JsonNode tree = json(get(M + "getEformTypeTree?id=-1"));
        assertEquals("-1", tree.get(0).path("pId").asText());
        return tree.get(0).path("id").asText();
    }

    /**
     * Linear search over a JSON array by the text of one field. It returns null when nothing
     * matches, so callers that chain path() on the result rely on the item being there.
     */
    static JsonNode find(JsonNode list, String field, String value) {
        for (JsonNode node : list) {
            if (value.equals(node.path(field).asText())) {
                return node;
            }
        }
        return null;
    }

    static String category(String parentId, String name) throws IOException {
        // Adding a category returns only result 1. The new id is read back by finding the name
        // among the parent's children, which picks the right node only if the name is unique under
        // that parent.
        assertEquals(1, json(form(M + "subAddEformType", "formDataJson", "{\"parentId\":\"" + parentId + "\",\"name\":\"" + name + "\"}")).path("result").asInt());
        return find(json(get(M + "getEformTypeTree?id=" + parentId)), "name", name).path("id").asText();
    }

    static String module(String typeId, String name) throws IOException {
        // A module add returns the new record in data, so its id is taken from there. The name
        // also serves as the code.
        return json(form(M + "subAddEformComponent", "formDataJson", "{\"eformTypeId\":\"" + typeId + "\",\"componentName\":\"" + name
                + "\",\"componentCode\":\"" + name + "\"}")).path("data").path("id").asText();
    }

    /**
     * Returns the whole reply. Callers read data.id on success, or result, which is 2 when the
     * code is already taken.
     */
    static JsonNode addForm(String componentId, String code, String name) throws IOException {
        return json(form(M + "subAddEformFormInfo", "formDataJson", "{\"eformComponentId\":\"" + componentId + "\",\"formCode\":\""
                + code + "\",\"formName\":\"" + name + "\"}"));
    }

    @Test
    public void managerScreenOpens() throws Exception {
        assertTrue(get(M + "toEformManager").contains("getEformTypeTree"));
    }

    @Test
    public void categoriesAreAddedNumberedEditedAndDeletedUnlessTheyHoldSomething() throws Exception {
        String root = root();
        String mark = mark();
        String parent = category(root, mark);
        // The suggested number under a parent is 1 while it is empty and 2 after one child is
        // added.
        assertEquals(1, json(form(M + "getNewEformTypeNb", "param", "{\"parentId\":\"" + parent + "\"}")).path("number").asInt());
        String child = category(parent, mark + "c");
        assertEquals(2, json(form(M + "getNewEformTypeNb", "param", "{\"parentId\":\"" + parent + "\"}")).path("number").asInt());
        // A category with children reports isParent true in its parent's tree.
        assertEquals("true", find(json(get(M + "getEformTypeTree?id=" + root)), "id", parent).path("isParent").asText());

        assertTrue(get(M + "editEformType?id=" + child).contains(mark + "c"));
        form(M + "subEditEformType", "formDataJson", "{\"id\":\"" + child + "\",\"name\":\"" + mark + "d\"}");
        assertTrue(get(M + "editEformType?id=" + child).contains(mark + "d"));

        // Delete is refused with a msg while a category holds a child category or a module. Only
        // an empty category deletes, returning 1.
        assertEquals("该分类下存在子级分类，不能删除！", json(form(M + "deleteEformType", "id", parent)).path("msg").asText());
        module(child, mark);
        assertEquals("该分类下存在模块，不能删除！", json(form(M + "deleteEformType", "id", child)).path("msg").asText());
        String empty = category(parent, mark + "e");
        assertEquals(1, json(form(M + "deleteEformType", "id", empty)).path("result").asInt());
    }

    @Test
    public void modulesAreAddedNumberedPagedEditedAndDeleted() throws Exception {
        String type = category(root(), mark());
        // Module numbers follow the count: 1 when empty, 3 after two modules.
        assertEquals(1, json(form(M + "getNewEformComponentNb", "param", "{\"eformTypeId\":\"" + type + "\"}")).path("number").asInt());
        String b = module(type, "b");
        module(type, "a");
        assertEquals(3, json(form(M + "getNewEformComponentNb", "param", "{\"eformTypeId\":\"" + type + "\"}")).path("number").asInt());
        assertEquals(2, json(form(M + "getComponentList", "selectedNodeId", type)).path("data").size());

        // Sorted by componentName descending with one row per page, b comes first. records counts
        // both modules and total counts two pages.
        JsonNode page = json(get(M + "getComponentByPage?nodeId=" + type + "&page=1&rows=1&sidx=componentName&sord=desc"));
        assertEquals(2, page.path("records").asInt());
        assertEquals(2, page.path("total").asInt());
        assertEquals("b", page.path("rows").get(0).path("componentName").asText());
        // keyWord is URL-encoded JSON filtering on componentName a.
        assertEquals("a", json(get(M + "getComponentByPage?nodeId=" + type + "&keyWord=%7B%22componentName%22:%22a%22%7D"))
                .path("rows").get(0).path("componentName").asText());
        // A like condition on COMPONENT_NAME with B matches only module b, so the comparison
        // ignores case.
        JsonNode like = json(form(M + "getComponentByPage", "nodeId", type, "sdfConditons", "[{\"colName\":\"COMPONENT_NAME\",\"opt\":\"like\",\"value\":\"B\"}]"));
        assertEquals(1, like.path("records").asInt());
        assertEquals("b", like.path("rows").get(0).path("componentName").asText());

        form(M + "subEditEformComponent", "formDataJson", "{\"id\":\"" + b + "\",\"componentName\":\"b2\"}");
        assertTrue(get(M + "editEformComponent?id=" + b).contains("b2"));
        assertEquals(1, json(form(M + "deleteEformComponent", "id", b)).path("result").asInt());
        assertEquals(1, json(form(M + "getComponentList", "selectedNodeId", type)).path("data").size());
    }

    @Test
    public void classConfigurationsAreSavedPagedAndDeleted() throws Exception {
        assertTrue(get(M + "toEformClassConfig").contains("searchEformClassConfig"));
        String mark = mark();
        // data is a JSON array, so one call saves both configurations.
        assertEquals("success", json(form(M + "saveEformClassConfig", "data", "[{\"className\":\"" + mark + ".A\",\"classType\":\"event\"},"
                + "{\"className\":\"" + mark + ".B\",\"classType\":\"event\"}]")).path("flag").asText());
        // Filtered by the mark and sorted by className descending with one row per page, the first
        // row is mark.B while records still counts two.
        JsonNode page = json(get(M + "searchEformClassConfig?rows=1&sidx=className&sord=desc&searchParam=%7B%22className%22:%22" + mark + "%22%7D"));
        assertEquals(2, page.path("records").asInt());
        JsonNode b = page.path("rows").get(0);
        assertEquals(mark + ".B", b.path("className").asText());
        // The > condition on CLASS_NAME against mark.A leaves only mark.B.
        assertEquals(1, json(form(M + "searchEformClassConfig", "searchParam", "{\"className\":\"" + mark + "\"}",
                "sdfConditons", "[{\"colName\":\"CLASS_NAME\",\"opt\":\">\",\"value\":\"" + mark + ".A\"}]")).path("records").asInt());
        // The ids to delete go as a posted array; afterwards one marked configuration remains.
        assertEquals("success", json(post(M + "deleteEformClassConfig", new String[] {b.path("id").asText()})).path("flag").asText());
        assertEquals(1, json(get(M + "searchEformClassConfig?searchParam=%7B%22className%22:%22" + mark + "%22%7D")).path("records").asInt());
    }

    @Test
    public void formsAreAddedPagedEditedEnabledMovedAndDeleted() throws Exception {
        String type = category(root(), mark());
        String component = module(type, "m1");
        String other = module(type, "m2");
        String code = mark();
        assertEquals(1, json(form(M + "getNewEformFormInfoNb", "param", "{\"eformComponentId\":\"" + component + "\"}")).path("number").asInt());
        String first = addForm(component, code + "A", "请假单").path("data").path("id").asText();
        assertEquals(2, json(form(M + "getNewEformFormInfoNb", "param", "{\"eformComponentId\":\"" + component + "\"}")).path("number").asInt());
        addForm(component, code + "B", "报销单");
        // A second form with an existing code in the same module returns result 2.
        assertEquals(2, addForm(component, code + "A", "重复").path("result").asInt());

        JsonNode page = json(get(M + "getFormViewByPage?nodeId=" + component + "&rows=1&sidx=formCode&sord=desc"));
        assertEquals(2, page.path("records").asInt());
        assertEquals(code + "B", page.path("rows").get(0).path("formCode").asText());
        // keyWord is URL-encoded JSON on formName whose match is the first form.
        JsonNode found = json(get(M + "getFormViewByPage?nodeId=" + component + "&keyWord=%7B%22formName%22:%22%E8%AF%B7%E5%81%87%22%7D"));
        assertEquals(first, found.path("rows").get(0).path("id").asText());
        found = json(form(M + "getFormViewByPage", "nodeId", component, "sdfConditons", "[{\"colName\":\"FORM_CODE\",\"opt\":\"=\",\"value\":\"" + code + "A\"}]"));
        assertEquals(1, found.path("records").asInt());
        assertEquals(first, found.path("rows").get(0).path("id").asText());
        assertEquals(2, json(form(M + "getFormInfoList", "eformComponentId", component)).path("data").size());
        // This search is not limited to one module, so at least the two forms with this mark are
        // found.
        assertTrue(json(form(M + "searchFormInfoList", "searchParm", code)).path("data").size() >= 2);

        assertTrue(get(M + "editEformFormInfo?id=" + first).contains("请假单"));
        // The first edit renames the form and keeps its code. The second tries to take the other
        // form's code and gets result 2.
        form(M + "subEditEformFormInfo", "oldFormCode", code + "A", "formDataJson", "{\"id\":\"" + first + "\",\"formCode\":\"" + code + "A\",\"formName\":\"休假单\"}");
        assertEquals(2, json(form(M + "subEditEformFormInfo", "oldFormCode", code + "A", "formDataJson",
                "{\"id\":\"" + first + "\",\"formCode\":\"" + code + "B\"}")).path("result").asInt());
        assertEquals("Y", json(form(M + "enableEformFormInfo", "id", first)).path("data").path("enabled").asText());
        assertTrue(get(M + "editEformFormInfo?id=" + first).contains("休假单"));
        assertEquals(0, json(form(M + "yNEformAndWfRelation", "id", first)).path("flag").asInt());

        // The combined tree lists modules with type component under their category.
        assertEquals("component", find(json(get(M + "getEformTypeAndComponentTree?id=" + type)), "id", other).path("type").asText());
        // After the move the form is listed under the other module, and deleting it empties that
        // module's list.
        assertEquals("success", json(form(M + "changeFormDirectory", "eformFormInfoId", first, "componentId", other)).path("flag").asText());
        assertEquals(first, json(form(M + "getFormInfoList", "eformComponentId", other)).path("data").get(0).path("id").asText());
        assertEquals(1, json(form(M + "deleteEformFormInfo", "id", first)).path("result").asInt());
        assertEquals(0, json(form(M + "getFormInfoList", "eformComponentId", other)).path("data").size());
    }

    @Test
    public void aFormIsSharedWithAnotherOrganisation() throws Exception {
        // The organisation tree lists ORG_BRANCH but not ORG_ROOT.
        JsonNode orgs = json(get(M + "getOrgTree"));
        assertTrue(find(orgs, "id", "ORG_BRANCH") != null);
        assertEquals(null, find(orgs, "id", "ORG_ROOT"));
        String component = module(category(root(), mark()), "m");
        String code = mark();
        String id = addForm(component, code, "共享表单").path("data").path("id").asText();
        // key is the form and id its module. The REST search with the code as dto1 and ORG_BRANCH
        // as dto2 then returns that form first.
        assertEquals("success", json(form(M + "addEformOrgMap", "orgId", "ORG_BRANCH", "key", id, "id", component)).path("flag").asText());
        JsonNode branchForms = json(post("/api/platform6/eform/manage/searchFormInfoList/v1", "{\"dto1\":\"" + code + "\",\"dto2\":\"ORG_BRANCH\"}"));
        assertEquals(id, branchForms.path("responseBody").get(0).path("id").asText());
    }
}

package ixrano.platform6.stubs.db;

import static ixrano.platform6.stubs.db.DbRecords.TABLES;
import static ixrano.platform6.stubs.db.DbRecords.TYPES;
import static ixrano.platform6.stubs.db.DbRecords.ok;

import ixrano.platform6.core.rest.msg.Muti2Bean;
import ixrano.platform6.core.rest.msg.Muti3Bean;
import ixrano.platform6.core.rest.msg.ResponseMsg;
import ixrano.platform6.core.rest.resteasy.RestEasyController;
import ixrano.platform6.db.dbtabletype.dto.DbTable;
import ixrano.platform6.db.dbtabletype.dto.DbTableType;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import org.apache.commons.lang3.StringUtils;

/**
 * Stand-in for the platform's db service, table categories (DbTableTypeRest): a tree of categories kept in
 * memory (DbRecords.TYPES), the root's parentId being "-1", and the category trees of tables found by a search.
 */
@RestEasyController
@Path("/api/platform6/db/DbTableTypeRest")
@Consumes(MediaType.APPLICATION_JSON)
@Produces(MediaType.APPLICATION_JSON)
public class DbTableTypeResource {

    @POST
    @Path("/isParentNodeOfDbTableType/v1")
    public ResponseMsg<Boolean> isParentNode(String id) {
        return ok(!children(id).isEmpty());
    }

    @POST
    @Path("/saveDbTableType/v1")
    public ResponseMsg<Integer> save(DbTableType type) {
        type.setParentId(StringUtils.defaultIfBlank(type.getParentId(), "-1"));
        TYPES.insert(type);
        return ok(1);
    }

    @POST
    @Path("/getDbTableTypeCount/v1")
    public ResponseMsg<Integer> count(DbTableType example) {
        return ok(TYPES.find(example).size());
    }

    /** a category holding categories or tables is not deleted (0) */
    @POST
    @Path("/deleteDbTableType/v1")
    public ResponseMsg<Integer> delete(String id) {
        if (!children(id).isEmpty() || !TABLES.find(t -> id.equals(t.getTableType())).isEmpty()) {
            return ok(0);
        }
        return ok(TYPES.delete(t -> t.getId().equals(id)));
    }

    @POST
    @Path("/getDbTableType/v1")
    public ResponseMsg<DbTableType> get(String id) {
        return ok(TYPES.get(id));
    }

    @POST
    @Path("/updateDbTableType/v1")
    public ResponseMsg<Integer> update(DbTableType type) {
        return ok(TYPES.update(type) ? 1 : 0);
    }

    /** categories equal to the example's non-empty properties, by orderBy */
    @POST
    @Path("/selectDbTableTypeList/v1")
    public ResponseMsg<List<DbTableType>> list(DbTableType example) {
        List<DbTableType> types = TYPES.find(example);
        types.sort(Comparator.comparing(DbTableType::getOrderBy, Comparator.nullsLast(Comparator.naturalOrder())));
        return ok(types);
    }

    /** the category and its parents, from the root down */
    @POST
    @Path("/getParentDbTableTypeList/v1")
    public ResponseMsg<List<DbTableType>> parents(String id) {
        List<DbTableType> chain = new ArrayList<>();
        for (DbTableType type = TYPES.get(id); type != null && !chain.contains(type); type = TYPES.get(type.getParentId())) {
            chain.add(0, type);
        }
        return ok(chain);
    }

    /** created tables whose name or comments contain the search (of dbtype, "-1" any), under rootId, with their categories */
    @POST
    @Path("/getCreatedDbTableBySearch/v1")
    public ResponseMsg<List<Map<String, String>>> createdBySearch(Muti3Bean<String, String, String> param) {
        String search = StringUtils.defaultString(param.getDto1());
        String rootId = StringUtils.defaultIfBlank(param.getDto2(), "-1");
        String dbtype = param.getDto3();
        Map<String, Map<String, String>> nodes = new LinkedHashMap<>();
        List<Map<String, String>> tables = new ArrayList<>();
        for (DbTable table : TABLES.find(t -> "Y".equals(t.getTableIsCreated()) && matches(t, search)
                && (StringUtils.isBlank(dbtype) || "-1".equals(dbtype) || dbtype.equals(t.getDbType())))) {
            List<DbTableType> chain = parents(table.getTableType()).getResponseBody();
            int root = "-1".equals(rootId) ? 0 : chain.indexOf(TYPES.get(rootId));
            if (root < 0 || chain.isEmpty()) {
                continue;
            }
            for (DbTableType type : chain.subList(root, chain.size())) {
                Map<String, String> node = node(type);
                node.put("isParent", "true");
                nodes.put(type.getId(), node);
            }
            Map<String, String> item = new HashMap<>();
            item.put("type", "form");
            item.put("id", table.getId());
            item.put("pId", table.getTableType());
            item.put("name", table.getTableComments());
            item.put("tablename", table.getTableName());
            item.put("dbtype", table.getDbType());
            tables.add(item);
        }
        List<Map<String, String>> back = new ArrayList<>(nodes.values());
        back.addAll(tables);
        return ok(back);
    }

    /** the categories whose name, or whose tables' name or comments, contain the search, with their parents */
    @POST
    @Path("/getDbTypeBySearch/v1")
    public ResponseMsg<List<Map<String, String>>> typesBySearch(String search) {
        List<String> ids = new ArrayList<>();
        for (DbTableType type : TYPES.find(t -> StringUtils.containsIgnoreCase(t.getName(), search))) {
            ids.add(type.getId());
        }
        for (DbTable table : TABLES.find(t -> matches(t, search))) {
            ids.add(table.getTableType());
        }
        Map<String, Map<String, String>> nodes = new LinkedHashMap<>();
        for (String id : ids) {
            for (DbTableType type : parents(id).getResponseBody()) {
                Map<String, String> node = node(type);
                if (!children(type.getId()).isEmpty()) {
                    node.put("isParent", "true");
                }
                nodes.put(type.getId(), node);
            }
        }
        return ok(new ArrayList<>(nodes.values()));
    }

    /** moves the table (dto1) into the category (dto2) */
    @POST
    @Path("/changeDBTableDirectory/v1")
    public ResponseMsg<Map<String, String>> move(Muti2Bean<String, String> param) {
        Map<String, String> back = new HashMap<>();
        DbTable table = TABLES.get(param.getDto1());
        if (table == null || TYPES.get(param.getDto2()) == null) {
            back.put("result", "0");
        } else {
            table.setTableType(param.getDto2());
            back.put("result", "1");
        }
        return ok(back);
    }

    private static List<DbTableType> children(String id) {
        return TYPES.find(t -> t.getParentId().equals(id));
    }

    private static boolean matches(DbTable table, String search) {
        return StringUtils.containsIgnoreCase(table.getTableName(), search)
                || StringUtils.containsIgnoreCase(table.getTableComments(), search);
    }

    private static Map<String, String> node(DbTableType type) {
        Map<String, String> node = new HashMap<>();
        node.put("id", type.getId());
        node.put("pId", type.getParentId());
        node.put("name", type.getName());
        node.put("open", "true");
        return node;
    }
}

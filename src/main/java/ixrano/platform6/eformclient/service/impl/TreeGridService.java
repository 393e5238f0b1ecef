/*
 * Produces rows for a tree-grid component in adjacency form, listed depth-first so every parent
 * precedes its children. Expanding reads levels down from one node through the DAO. Searching
 * collects the matching rows, climbs from each toward rootId fetching ancestors not yet collected,
 * then orders everything by walking down from rootId. All queries run on the component table's
 * data source, switched in for the call and cleared in finally.
 */
package ixrano.platform6.eformclient.service.impl;

import ixrano.platform6.core.dao.dynamicdatasource.Dbs;
import ixrano.platform6.db.utils.DbControlUtil;
import ixrano.platform6.eformbpms.utils.BpmsCacheUtils;
import ixrano.platform6.eformclient.dao.TreeGridDao;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 树形表格组件的数据（jqGrid邻接模型）：每行另带level、parent（顶层为null）、isLeaf、expanded、loaded，父行在前
 */
@Service
public class TreeGridService {

    @Autowired
    private TreeGridDao dao;
    @Autowired
    private BpmsCacheUtils cacheUtils;
    @Autowired
    private DbControlUtil dbUtils;

    /**
     * 展开：从parentId（首次为rootId，层级0；否则层级nowLevel+1）起逐级读出level级下级；
     * 查询（isSearch为Y）：符合条件的节点及其直到rootId的各级上级
     */
    public List<Map<String, Object>> seletTreeGridData(Map<String, Object> param, String orderBy, String viewId, String tableComponentId,
            String andOr, String pid, String langcode, String isbpm, String orgIdentity, String sqlPermission, String version,
            String parentId, String rootId, int level, int nowLevel, String isSearch) throws Exception {
        ViewComponent c = new ViewComponent(cacheUtils, dbUtils, viewId, version, tableComponentId);
        String idCol = c.idCol();
        String parentCol = c.parentCol();
        String select = c.selectColSql(idCol, parentCol);
        String criteria = c.criteria(param, andOr, orgIdentity, sqlPermission, pid);
        List<Map<String, Object>> rows = new ArrayList<>();
        Dbs.setDbType(c.table.getDataSourceId());
        try {
            // Any isSearch other than "Y", including null, takes the expand path.
            if (!"Y".equals(isSearch)) {
                boolean top = StringUtils.isEmpty(parentId);
                // Example: parentId "7", nowLevel 2 and level 2 read the children of 7 at level 3
                // and, for non-leaf ones, their children at level 4; a level below 1 still reads
                // one level.
                readLevels(rows, c, param, orderBy, criteria, select, top ? rootId : parentId, top ? 0 : nowLevel + 1, Math.max(level, 1), rootId);
                // Returning inside the try still runs the finally, so the data source is cleared.
                return ViewComponent.readable(rows);
            }
            // Keyed by id as text and insertion-ordered, so duplicate rows collapse and addSubtree
            // visits nodes in the order they were found.
            Map<String, Map<String, Object>> nodes = new LinkedHashMap<>();
            for (Map<String, Object> row : dao.searchTreeDataForMysql(param, c.table.getTableName(), parentCol, idCol, criteria, select, "", isbpm)) {
                nodes.put(String.valueOf(row.get(idCol)), node(row, false));
            }
            // Iterates over a copy because ancestors are added to nodes inside the loop.
            for (Map<String, Object> match : new ArrayList<>(nodes.values())) {
                String up = String.valueOf(match.get(parentCol));
                // Climbing stops at rootId, at a node already collected, whose chain is climbed on
                // its own turn, or when getNodeById returns null; a null parent value becomes the
                // text "null".
                while (!up.equals(rootId) && !nodes.containsKey(up)) {
                    Map<String, Object> row = dao.getNodeById(c.table.getTableName(), parentCol, idCol, up, select, "", isbpm);
                    if (row == null) {
                        break;
                    }
                    nodes.put(up, node(row, false));
                    up = String.valueOf(row.get(parentCol));
                }
            }
            // Only nodes linked to rootId through collected nodes are output, so a match whose
            // ancestor lookup returned null is left out.
            addSubtree(rows, nodes, idCol, parentCol, rootId, rootId, 0);
        } finally {
            Dbs.clear();
        }
        return ViewComponent.readable(rows);
    }

    /** 节点pid下的depth级，每行后紧跟其已读出的下级 */
    private void readLevels(List<Map<String, Object>> rows, ViewComponent c, Map<String, Object> param, String orderBy, String criteria,
            String select, String pid, int startLevel, int depth, String rootId) {
        for (Map<String, Object> row : dao.selectDBTreeGridComponentData(param, orderBy, c.table.getTableName(), criteria, "", select, "",
                c.idCol(), c.parentCol(), pid, depth, startLevel, c.cols)) {
            // Depth 2 opens each non-leaf row and reads its children with depth 1, and those
            // children stay closed.
            boolean open = depth > 1 && !isLeaf(row);
            // The row is added before its children are read, which keeps the parent-first order.
            rows.add(node(row, open));
            row.put("level", startLevel);
            // Direct children of rootId get a null parent so the grid treats them as top level.
            row.put("parent", pid.equals(rootId) ? null : pid);
            if (open) {
                readLevels(rows, c, param, orderBy, criteria, select, String.valueOf(row.get(c.idCol())), startLevel + 1, depth - 1, rootId);
            }
        }
    }

    /** 查询结果按层次排列：pid的下级及其子树；有下级在内的节点为展开 */
    private void addSubtree(List<Map<String, Object>> rows, Map<String, Map<String, Object>> nodes, String idCol, String parentCol,
            String pid, String rootId, int level) {
        // Scans every collected node for each parent visited, so the work grows with the square of
        // the node count.
        for (Map<String, Object> row : nodes.values()) {
            if (pid.equals(String.valueOf(row.get(parentCol)))) {
                row.put("level", level);
                row.put("parent", pid.equals(rootId) ? null : pid);
                rows.add(row);
                // The size before the recursive call shows whether any child was added; only then
                // is the node marked expanded and loaded.
                int size = rows.size();
                addSubtree(rows, nodes, idCol, parentCol, String.valueOf(row.get(idCol)), rootId, level + 1);
                if (rows.size() > size) {
                    node(row, true);
                }
            }
        }
    }

    private static boolean isLeaf(Map<String, Object> row) {
        Object leaf = row.get("isLeaf");
        // Accepts a Boolean, or a number where 1 means leaf and any other number means not a leaf.
        return leaf instanceof Boolean ? (Boolean) leaf : ((Number) leaf).intValue() == 1;
    }

    /** open：下级已读出并展开 */
    private static Map<String, Object> node(Map<String, Object> row, boolean open) {
        // Rewrites isLeaf as a Boolean in place; a second call on the same row reads that Boolean
        // and gives the same result.
        row.put("isLeaf", isLeaf(row));
        row.put("expanded", open);
        row.put("loaded", open);
        return row;
    }

    /** 一行的全部字段（树形表格只显示组件所列字段） */
    public List<Map<String, Object>> getTreeGridExtData(Map<String, Object> param, String viewId, String tableComponentId, String langcode,
            String isbpm, String orgIdentity, String version, String id) throws Exception {
        ViewComponent c = new ViewComponent(cacheUtils, dbUtils, viewId, version, tableComponentId);
        Dbs.setDbType(c.table.getDataSourceId());
        try {
            // Selects every column with t.* instead of the component's column list, and LOB values
            // are converted as in the other queries.
            return ViewComponent.readable(dao.getTreeGridExtData(param, c.table.getTableName(), "t.*", "", c.idCol(), c.parentCol(), isbpm, id));
        } finally {
            Dbs.clear();
        }
    }
}

/*
 * Serves paged rows for a list view's data-list component. It resolves the component from the
 * cached view schema, builds its condition fragment, switches the routed data source to the
 * component's table, and runs a paged query whose LOB values are then made printable. The other
 * interface methods throw UnsupportedOperationException.
 */
package ixrano.platform6.eformclient.service.impl;

import ixrano.platform6.core.dao.dynamicdatasource.Dbs;
import ixrano.platform6.core.mybatis.pagehelper.PageHelper;
import ixrano.platform6.core.rest.msg.QueryReqBean;
import ixrano.platform6.core.rest.msg.QueryRespBean;
import ixrano.platform6.db.dbtablecol.dto.DbTableColDTO;
import ixrano.platform6.db.utils.DbControlUtil;
import ixrano.platform6.eformbpms.utils.BpmsCacheUtils;
import ixrano.platform6.eformclient.dao.ViewDao;
import ixrano.platform6.eformclient.service.BpmsViewDBExcutorService;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 列表视图的数据：数据列表组件分页；表格组件的其余操作本模块不提供
 */
@Service
public class BpmsViewDBExcutorServiceImpl implements BpmsViewDBExcutorService {

    /** 排序只接受字段名加asc/desc，逗号分隔 */
    private static final String ORDER_BY = "\\s*[\\w.]+(\\s+(?i)(asc|desc))?(\\s*,\\s*[\\w.]+(\\s+(?i)(asc|desc))?)*\\s*";

    @Autowired
    private ViewDao dao;
    @Autowired
    private BpmsCacheUtils cacheUtils;
    @Autowired
    private DbControlUtil dbUtils;

    /**
     * 视图viewId（版本version）中数据列表组件componentId的一页数据，按orderBy排序；条件见ViewComponent.criteria
     */
    @Override
    public QueryRespBean<Map<String, Object>> selectDataListData(QueryReqBean<Map<String, Object>> req, String orderBy, String viewId,
            String componentId, String andOr, String pid, String langcode, String isbpm, String orgIdentity, String sqlPermission,
            String version) throws Exception {
        // Resolving the component first means an unknown component id fails with
        // IllegalArgumentException before any data source switch or paging is set.
        ViewComponent c = new ViewComponent(cacheUtils, dbUtils, viewId, version, componentId);
        // criteria writes values such as orgIdentity and fkValue into the map it is given and
        // refers to them as #{bean.x} placeholders, so the query below must receive its parameters
        // from the same request's search params.
        String criteria = c.criteria(req.getSearchParams(), andOr, orgIdentity, sqlPermission, pid);
        QueryRespBean<Map<String, Object>> resp = new QueryRespBean<>();
        // Dbs holds the selected data source until cleared; setting it just before the try and
        // clearing it in finally confines the switch to this query.
        Dbs.setDbType(c.table.getDataSourceId());
        try {
            // Paging set here applies to the next query; clearing it in finally keeps it from
            // carrying over to a later query when this one throws.
            PageHelper.startPage(req.getPageParameter());
            // An orderBy not made only of column names with an optional asc or desc,
            // comma-separated, becomes an empty string: "name desc, t.id" passes, "name)" becomes
            // "". The id column is always selected besides the component's columns.
            resp.setResult(ViewComponent.readable(dao.selectDBTableComponentDataByPage(req.getSearchParams(),
                    orderBy.matches(ORDER_BY) ? orderBy : "", c.table.getTableName(), criteria, c.selectColSql(c.idCol()), "")));
        } finally {
            PageHelper.clearPage();
            Dbs.clear();
        }
        return resp;
    }

    @Override
    public QueryRespBean<Map<String, Object>> selectTableComponentData(QueryReqBean<Map<String, Object>> dataSource, String colConfigId,
            String userId, String sortField, String filterStr, String dateTimeColumns, String sortField2, String sortField3, String view,
            String search, String flowCode) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Map<String, Object> creatTableModel(List<DbTableColDTO> sortList, String sortField3, Map<String, Object> param, String flowCode) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Map<String, Object> creatOuterTableModel(List<DbTableColDTO> columns, String colConfigId, Map<String, Object> param_, String flowId) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Map<String, Object> creatDataListModel(List<DbTableColDTO> sortList, String sortField3, Map<String, Object> param, String flowCode) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void saveTableData(String tabcol, String userId, String beaninfo, List<Map<String, Object>> dataList, String dataId) {
        throw new UnsupportedOperationException();
    }
}

/*
 * Declares the operations behind a view's table and data-list components. There are paged row
 * queries that return a QueryRespBean, and builders that turn a list of DbTableColDTO column
 * definitions plus a parameter map into a map-based model. A save writes back edited rows. Each
 * query takes the request bean with its sorting, filtering and context strings as separate
 * arguments, so the caller passes every one explicitly.
 */
package ixrano.platform6.eformclient.service;

import ixrano.platform6.core.rest.msg.QueryReqBean;
import ixrano.platform6.core.rest.msg.QueryRespBean;
import ixrano.platform6.db.dbtablecol.dto.DbTableColDTO;

import java.util.List;
import java.util.Map;

public interface BpmsViewDBExcutorService {

    /**
     * Declares Exception, so callers must handle query failures. The three sort keys arrive as
     * separate strings sortField, sortField2 and sortField3, not as one list.
     */
    public QueryRespBean<Map<String, Object>> selectTableComponentData(QueryReqBean<Map<String, Object>> dataSource, String colConfigId, String userId, String sortField, String filterStr, String dateTimeColumns, String sortField2, String sortField3,String view,String search,String flowCode) throws Exception;

    Map<String, Object> creatTableModel(List<DbTableColDTO> sortList, String sortField3, Map<String, Object> param,String flowCode);

    Map<String, Object> creatOuterTableModel(List<DbTableColDTO> columns, String colConfigId, Map<String, Object> param_,String flowId);

    Map<String, Object> creatDataListModel(List<DbTableColDTO> sortList, String sortField3, Map<String, Object> param,String flowCode);

    void saveTableData(String tabcol, String userId, String beaninfo, List<Map<String, Object>> dataList, String dataId) throws Exception;

    /**
     * One page of the rows of data list component componentId in view viewId, sorted by orderBy.
     */
    public QueryRespBean<Map<String, Object>> selectDataListData(QueryReqBean<Map<String, Object>> req, String orderBy, String viewId, String componentId, String andOr, String pid, String langcode, String isbpm, String orgIdentity, String sqlPermission,String version) throws Exception;
}

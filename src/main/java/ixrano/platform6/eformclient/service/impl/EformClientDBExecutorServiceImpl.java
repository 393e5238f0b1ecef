/*
 * Persists and reads business rows for a form engine whose tables are chosen at run time, with
 * every statement going through EformClientDBExecutorDao. Write methods can wrap the DAO call with
 * a before and after handler that is loaded by class name from a custom button. They report
 * success as the string "1" and failure as the tail of the exception message; the *AllTableData
 * methods turn any other result into a DaoException. Saving a form runs forSaveForm, then a
 * uniqueness check, then getDataEntityList, then insertAllTableData or updateAllTableData, then
 * insertData or updateData, then saveSubTableData. Other methods page and search, build trees,
 * load form data with display names, and apply imported table definitions as metadata and DDL.
 */
package ixrano.platform6.eformclient.service.impl;

import ixrano.platform6.api.commonselect.ZTreeNode;
import ixrano.platform6.api.eform.dto.EformDomAttr;
import ixrano.platform6.api.eform.dto.FieldDataEntity;
import ixrano.platform6.api.session.SessionHelper;
import ixrano.platform6.api.sysuser.SysDeptAPI;
import ixrano.platform6.api.sysuser.SysGroupAPI;
import ixrano.platform6.api.sysuser.SysOrgAPI;
import ixrano.platform6.api.sysuser.SysPositionAPI;
import ixrano.platform6.api.sysuser.SysRoleAPI;
import ixrano.platform6.api.sysuser.SysUserAPI;
import ixrano.platform6.commons.utils.ComUtil;
import ixrano.platform6.commons.utils.JsonHelper;
import ixrano.platform6.core.dao.DbUtils;
import ixrano.platform6.core.dao.dynamicdatasource.Dbs;
import ixrano.platform6.core.exception.DaoException;
import ixrano.platform6.core.filter.session.RedisSessionService;
import ixrano.platform6.core.mybatis.pagehelper.Page;
import ixrano.platform6.core.mybatis.pagehelper.PageHelper;
import ixrano.platform6.core.properties.PlatformConstant;
import ixrano.platform6.core.rest.msg.LogBase;
import ixrano.platform6.core.rest.msg.QueryReqBean;
import ixrano.platform6.core.rest.msg.QueryRespBean;
import ixrano.platform6.core.shiroSecurity.contextThread.ContextCommonHolder;
import ixrano.platform6.db.dbtablecol.dto.DbTableColDTO;
import ixrano.platform6.db.dbtableindex.dto.DbTableIndexDTO;
import ixrano.platform6.db.dbtabletype.dto.DbTable;
import ixrano.platform6.db.utils.DbControlUtil;
import ixrano.platform6.db.utils.DbExcutorUtil;
import ixrano.platform6.dbclient.factory.DbTableFactory;
import ixrano.platform6.dbclient.factory.DbTableInterface;
import ixrano.platform6.eform.EformConstant;
import ixrano.platform6.eform.dto.BlobField;
import ixrano.platform6.eform.dto.EformCustomButton;
import ixrano.platform6.eform.dto.EformTabColumns;
import ixrano.platform6.eform.dto.EformTabForm;
import ixrano.platform6.eform.dto.EformTableRelation;
import ixrano.platform6.eform.dto.EformTables;
import ixrano.platform6.eform.service.EformDatatableColTransform;
import ixrano.platform6.eform.service.EformHandlerEvent;
import ixrano.platform6.eform.utils.ButtonUtil;
import ixrano.platform6.eform.vo.DbParameterVO;
import ixrano.platform6.eformbpms.dto.EformFormInfo;
import ixrano.platform6.eformbpms.dto.EformViewContent;
import ixrano.platform6.eformbpms.dto.EformViewInfo;
import ixrano.platform6.eformbpms.dto.TableColData;
import ixrano.platform6.eformbpms.dto.TableData;
import ixrano.platform6.eformbpms.utils.BpmsCacheUtils;
import ixrano.platform6.eformbpms.utils.BpmsEditorUtils;
import ixrano.platform6.eformbpms.utils.EformCommonUtils;
import ixrano.platform6.eformbpms.view.service.TransferColInterface;
import ixrano.platform6.eformbpms.vo.TableDataEntity;
import ixrano.platform6.eformclient.dao.EformClientDBExecutorDao;
import ixrano.platform6.eformclient.service.IEformClientDBExecutorService;
import ixrano.platform6.modules.system.syslog.service.SysLogUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.sql.Blob;
import java.sql.Clob;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StringUtils;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Spring singleton with no request state of its own. Every instance field is an injected
 * collaborator or the logger, so concurrent calls share only what those collaborators keep and the
 * data-source choice made through the static Dbs calls.
 */
@Service
public class EformClientDBExecutorServiceImpl implements IEformClientDBExecutorService {

    /**
     * Runs every statement against a table whose name is passed in as a string, including the SQL
     * text built in this class.
     */
    @Autowired
    private EformClientDBExecutorDao dao;

    /**
     * Reads table metadata such as column lists, primary-key column names, index rows and table
     * rows, and writes that metadata during imports.
     */
    @Autowired
    private DbControlUtil dbUtils;

    /**
     * Runs DDL on physical tables: add or alter a column, create or drop an index, create or drop
     * a table. Only the import methods use it.
     */
    @Autowired
    private DbExcutorUtil dbExcutorUtil;

    /**
     * Supplies form, view, table and parent/child relation definitions, and the per-layout column
     * attributes that drive uniqueness checks, logging and display-name resolution.
     */
    @Autowired
    private BpmsCacheUtils fcUtils;

    /**
     * Used only by getFormData, which turns the stored form content into an ordered list of table
     * entries keyed "main" or a layout key.
     */
    @Autowired
    private BpmsEditorUtils editorUtils;

    /**
     * Returns the custom buttons of a tab form. getDataEntityList attaches them to the main
     * entity, and the insert and update paths pick a button by its code.
     */
    @Autowired
    private ButtonUtil buttonUtil;

    /**
     * The six directory APIs below turn stored id lists into display names in getUserDeptResult
     * and getUserDeptResultBySubTable. There is one lookup per id, so a column holding n ids costs
     * n calls.
     */
    @Autowired
    private SysUserAPI sysUserAPI;

    @Autowired
    private SysOrgAPI sysOrgAPI;

    @Autowired
    private SysDeptAPI sysDeptAPI;

    @Autowired
    private SysGroupAPI sysGroupAPI;

    @Autowired
    private SysRoleAPI sysRoleAPI;

    @Autowired
    private SysPositionAPI sysPositionAPI;

    private static Logger logger = LoggerFactory.getLogger(EformClientDBExecutorServiceImpl.class);

    @Override
    public Map<String, Object> get(String tableName, String id) {
        // The DAO picks the key column. delete and update use this to fetch the row handed to a
        // custom event as its "old" entity.
        return dao.selectByPrimaryKey(tableName, id);
    }
    @Override
    public Map<String, Object> getByPK(String tableName, String id, String pk) {
        // Same lookup with the key column named by the caller. Tables whose primary key is not the
        // DAO default need this form, and it returns the row map the DAO yields (null when none is
        // found, as forSaveForm relies on).
        return dao.selectByPK(tableName, id, pk);
    }

    @Override
    public String delete(EformTables ct, String id, LogBase logBase, String logparam, EformCustomButton eformCustomButton) {
        String msg = "";
        EformHandlerEvent event = null;
        Map<String, Object> entity = null;
        try {
            // A handler exists only when the button names an event class; instance returns null
            // for an empty name. The current row is fetched only in that case, so plain deletes
            // cost one statement.
            if (eformCustomButton != null) {
                event = this.instance(eformCustomButton.getEventClass());
                entity = this.get(ct.getTableName(), id);
            }
            if (event != null && eformCustomButton != null) {//自定义操作
                event.beforeEvent(entity, null);
            }
            // The order is beforeEvent, then delete, then log, then afterEvent. An exception
            // thrown by beforeEvent stops the delete. An exception from afterEvent comes after the
            // row is gone and the log is written, yet the method still returns an error message.
            dao.deleteByPrimaryKey(ct.getTableName(), id);
            SysLogUtil.log(ct.getTableTitle(), logparam, PlatformConstant.OpType.delete, PlatformConstant.OpResult.success, logBase);
            if (event != null && eformCustomButton != null) {//自定义操作
                event.afterEvent(entity, null);
            }
        } catch (Exception e) {
            // Keeps only the text after the last colon. For example, "ORA-02292: child record
            // found" becomes " child record found" with its leading space. A message without a
            // colon is kept whole, because lastIndexOf gives -1 and substring starts at 0.
            msg = e.getMessage() != null ? e.getMessage() : e.toString();
            msg = msg.substring(msg.lastIndexOf(":") + 1);
            return msg;
        }
        return "1";
    }

    @Override
    public String deleteBpms(DbTable table, String id, EformCustomButton eformCustomButton, String pk) {
        String msg = "";
        EformHandlerEvent event = null;
        // The row is read with the table's own key column before anything is deleted, so the
        // delete log built from the column metadata records the values being removed. With a
        // button present, entity is read again through get() for the event.
        Map<String, Object> entity = this.getByPK(table.getTableName(), id, pk);
        List<DbTableColDTO> colunms = this.dbUtils.getColunmsByTableId(table.getId());
        String log = EformCommonUtils.getDelLogByColumns(colunms, entity);
        try {
            if (eformCustomButton != null) {
                event = this.instance(eformCustomButton.getEventClass());
                entity = this.get(table.getTableName(), id);
            }
            if (event != null && eformCustomButton != null) {//自定义操作
                event.beforeEvent(entity, null);
            }
            // Unlike delete, the key column name is passed explicitly, in the order pk then id.
            dao.deleteByPK(table.getTableName(), pk, id);
            SysLogUtil.log(table.getTableComments(), log, PlatformConstant.OpType.delete, PlatformConstant.OpResult.success);
            if (event != null && eformCustomButton != null) {//自定义操作
                event.afterEvent(entity, null);
            }
            //关联表数据删除
            EformTableRelation param = new EformTableRelation();
            // Cascade: every relation where this table is the parent names a child table and its
            // foreign-key column. deleteByFK then removes each child row whose foreign key equals
            // this id, through deleteBpms, so the cascade repeats down each chain of relations.
            param.setParentTableId(table.getId());
            List<EformTableRelation> tablesRelation = this.fcUtils.getEformTableRelation(param);
            if (tablesRelation != null && tablesRelation.size() > 0) {
                for (EformTableRelation relation : tablesRelation) {
                    String tableid = relation.getChildTableId();
                    String fk = relation.getFkColName();
                    this.deleteByFK(tableid, fk, id);
                }
            }
        } catch (Exception e) {
            // Rethrows as a RuntimeException instead of returning the message, so a failure
            // anywhere in the cascade reaches the caller and its surrounding transaction. A partly
            // finished cascade is therefore never reported as "1".
            msg = e.getMessage() != null ? e.getMessage() : e.toString();
            msg = msg.substring(msg.lastIndexOf(":") + 1);
            throw new RuntimeException(msg);
        }
        return "1";
    }

    @Override
    public String insert(EformTables ct, Map<String, Object> entity, LogBase logBase, String logparam, EformCustomButton eformCustomButton, Map<String, Object> param) {
        String msg = "";
        EformHandlerEvent event = null;
        try {
            if (eformCustomButton != null) {
                event = this.instance(eformCustomButton.getEventClass());
            }
            if (event != null && eformCustomButton != null) {//自定义操作
                // Inserts have no prior row, so the events get null as the old entity and the
                // caller's param map as the new data.
                event.beforeEvent(null, param);
            }
            dao.insert(ct.getTableName(), entity);
            SysLogUtil.log(ct.getTableTitle(), logparam, PlatformConstant.OpType.insert, PlatformConstant.OpResult.success, logBase);
            if (event != null && eformCustomButton != null) {//自定义操作
                event.afterEvent(null, param);
            }
        } catch (Exception e) {
            // The stack trace is printed here and in insertData only. The other write methods just
            // return the trimmed message.
            e.printStackTrace();
            msg = e.getMessage() != null ? e.getMessage() : e.toString();
            msg = msg.substring(msg.lastIndexOf(":") + 1);
            return msg;
        }
        return "1";
    }

    @Override
    public String insertData(TableDataEntity dataMap, EformCustomButton eformCustomButton) throws DaoException {
        String msg = "";
        EformHandlerEvent event = null;
        try {
            if (eformCustomButton != null) {
                event = this.instance(eformCustomButton.getEventClass());
            }
            if (eformCustomButton != null && event != null) {//自定义操作
                event.beforeEvent(null, dataMap.getData());
            }
            // Plain fields and CLOB fields go to the DAO separately. The caller builds both
            // collections from one TableDataEntity.
            dao.insertData(dataMap.getTableName(), dataMap.getFields(), dataMap.getClobFields());
            // Rereads the stored row by the value of the primary-key field and replaces dataMap's
            // data with it. This lets afterEvent, and forSaveForm when it puts the result into
            // urlParam, see what the database actually holds. The key field must already be in the
            // fields map as a String; insertAllTableData and saveSubTableData add it before
            // calling.
            dataMap.setData(dao.selectByPK(dataMap.getTableName(), (String) dataMap.getFields().get(dataMap.getPk()).getData(), dataMap.getPk()));
            if (eformCustomButton != null && event != null) {//自定义操作
                event.afterEvent(null, dataMap.getData());
            }
            return "1";
        } catch (Exception e) {
            e.printStackTrace();
            msg = e.getMessage() != null ? e.getMessage() : e.toString();
            msg = msg.substring(msg.lastIndexOf(":") + 1);
            return msg;
        }
    }

    @Override
    public void insertAllTableData(TableDataEntity dataMap, String comId, String orgIdentity) throws DaoException {
        // The session map comes from Redis under the id returned by getCookeMid. With no id, an
        // empty map is used, and setSysPropertiesNew then gets no session values to fill in.
        String sessionId = ContextCommonHolder.getCookeMid();
        Map session = new HashMap();
        if (StringUtils.hasText(sessionId)) {
            session = RedisSessionService.getInstance().getSessionById(sessionId);
        }
        // The caller-chosen id becomes the primary-key field as VARCHAR and is also written into
        // the data map. The before-insert event therefore sees the id, and insertData can read the
        // row back by it.
        FieldDataEntity field_id = new FieldDataEntity();
        field_id.setColumnName(dataMap.getPk());
        field_id.setData(comId);
        field_id.setDataType("VARCHAR");
        dataMap.addField(field_id);
        dataMap.putData(dataMap.getPk(), comId);
        EformCommonUtils.setSysPropertiesNew(dataMap, PlatformConstant.OpType.insert, session);

        EformCustomButton button = null;
        // The first button whose code equals the insert code supplies the event handler, and break
        // stops the search there. With no match, insertData runs without events.
        if (dataMap.getButton() != null) {
            for (EformCustomButton itbutton : dataMap.getButton()) {
                if (itbutton.getButtonCode().equals(EformConstant.ButtonType.insert.getCode())) {
                    button = itbutton;
                    break;
                }
            }
        }
        String msg = this.insertData(dataMap, button);
        if (!msg.equals("1")) {
            throw new DaoException(msg);
        }
        // Child rows are saved only after the parent insert returned "1". comId is passed down as
        // their foreign-key value.
        if (dataMap.hasSub()) {
            List<TableDataEntity> subData = dataMap.getSubData();
            this.saveSubTableData(subData, comId, orgIdentity, session);
        }
    }

    @Override
    public void updateAllTableData(TableDataEntity dataMap, String comId, String orgIdentity) throws DaoException {
        String sessionId = ContextCommonHolder.getCookeMid();
        Map session = new HashMap();
        if (StringUtils.hasText(sessionId)) {
            session = RedisSessionService.getInstance().getSessionById(sessionId);
        }
        // Unlike the insert path, getButton() is iterated without a null check, so it must return
        // a list here. getDataEntityList always sets one for the entity it returns, empty when no
        // buttons are configured.
        EformCommonUtils.setSysPropertiesNew(dataMap, PlatformConstant.OpType.update, session);
        EformCustomButton button = null;
        for (EformCustomButton itbutton : dataMap.getButton()) {
            if (itbutton.getButtonCode().equals(EformConstant.ButtonType.update.getCode())) {
                button = itbutton;
                break;
            }
        }
        // comId identifies the row to update. updateData also reloads dataMap's data from the
        // database before returning.
        String msg = this.updateData(comId, dataMap, button);
        if (!msg.equals("1")) {
            throw new DaoException(msg);
        }
        if (dataMap.hasSub()) {
            List<TableDataEntity> subData = dataMap.getSubData();
            this.saveSubTableData(subData, comId, orgIdentity, session);
        }
    }

    /**
     * Each child row with a non-null primary-key value in its data is updated without a button.
     * Any other row gets a new id from ComUtil.getId(), has its foreign-key column set to comId,
     * and is inserted. Because the button loop has no break, the last button with the insert code
     * wins. The first row that does not return "1" throws a DaoException, and the remaining rows
     * are not processed.
     */
    public void saveSubTableData(List<TableDataEntity> subData, String comId, String orgIdentity, Map session) {
        for (TableDataEntity sub : subData) {
            Map<String, Object> data = sub.getData();
            String msg = "1";
            if (data.containsKey(sub.getPk()) && data.get(sub.getPk()) != null) {
                String id = (String) data.get(sub.getPk());
                EformCommonUtils.setSysPropertiesNew(sub, PlatformConstant.OpType.update, session);
                EformCustomButton subbutton = null;
                msg = this.updateData(id, sub, subbutton);
            } else {
                FieldDataEntity field_subId = new FieldDataEntity();
                field_subId.setColumnName(sub.getPk());
                field_subId.setData(ComUtil.getId());
                field_subId.setDataType("VARCHAR");
                sub.addField(field_subId);
                FieldDataEntity field_fkId = new FieldDataEntity();
                field_fkId.setColumnName(sub.getFkCol());
                field_fkId.setData(comId);
                field_fkId.setDataType("VARCHAR");
                sub.addField(field_fkId);
                EformCommonUtils.setSysPropertiesNew(sub, PlatformConstant.OpType.insert, session);
                EformCustomButton subbutton = null;
                if (sub.getButton() != null) {
                    for (EformCustomButton itbutton : sub.getButton()) {
                        if (itbutton.getButtonCode().equals(EformConstant.ButtonType.insert.getCode())) {
                            subbutton = itbutton;
                        }
                    }
                }
                msg = this.insertData(sub, subbutton);
            }
            if (!msg.equals("1")) {
                throw new DaoException(msg);
            }
        }
    }

    @Override
    public String updateData(String id, TableDataEntity dataMap, EformCustomButton eformCustomButton) throws DaoException {
        String msg = "";
        EformHandlerEvent event = null;
        try {
            Map<String, Object> old = null;
            if (eformCustomButton != null) {
                event = this.instance(eformCustomButton.getEventClass());
                // The prior row is read only when a button is given, so the events receive it as
                // their old entity. Without a button, old stays null and no extra select runs.
                old = dao.selectByPK(dataMap.getTableName(), id, dataMap.getPk());
            }
            if (eformCustomButton != null && event != null) {//自定义操作
                event.beforeEvent(old, dataMap.getData());
            }
            // The DAO receives the key column name, so the WHERE clause targets the table's own
            // primary key.
            dao.updateData(dataMap.getTableName(), id, dataMap.getFields(), dataMap.getClobFields(), dataMap.getPk());
            if (eformCustomButton != null && event != null) {//自定义操作
                event.afterEvent(old, dataMap.getData());
            }
            // The reload comes after afterEvent, so the handler sees the submitted data, while the
            // caller gets the stored row back in dataMap.
            dataMap.setData(dao.selectByPK(dataMap.getTableName(), id, dataMap.getPk()));
            return "1";
        } catch (Exception e) {
            msg = e.getMessage() != null ? e.getMessage() : e.toString();
            msg = msg.substring(msg.lastIndexOf(":") + 1);
            return msg;
        }
    }

    @Override
    public String update(EformTables ct, String id, Map<String, Object> entity, LogBase logBase, String logstr, EformCustomButton eformCustomButton, Map<String, Object> param) {
        String msg = "";
        EformHandlerEvent event = null;
        try {
            Map<String, Object> old = null;
            if (eformCustomButton != null) {
                event = this.instance(eformCustomButton.getEventClass());
                old = this.get(ct.getTableName(), id);
            }
            if (event != null && eformCustomButton != null) {//自定义操作
                // The events get the row read before the update and the caller's param map, not
                // the entity map that is written.
                event.beforeEvent(old, param);
            }
            dao.update(ct.getTableName(), id, entity);
            SysLogUtil.log(ct.getTableTitle(), logstr, PlatformConstant.OpType.update, PlatformConstant.OpResult.success, logBase);
            if (event != null && eformCustomButton != null) {//自定义操作
                event.afterEvent(old, param);
            }
            return "1";
        } catch (Exception e) {
            msg = e.getMessage() != null ? e.getMessage() : e.toString();
            msg = msg.substring(msg.lastIndexOf(":") + 1);
            return msg;
        }
    }

    @Override
    public List<Map<String, Object>> selectList(String tableName, Map<String, Object> entity) {
        return dao.selectList(tableName, entity);
    }

    @Override
    public String queryFieldValue(String sql) {
        return dao.queryFieldValue(sql);
    }

    @Override
    public byte[] selectBLobCol(String tableName, String colName, String id) {
        // A missing row or column yields null rather than an empty array.
        BlobField blob = dao.selectBLobCol(tableName, colName, id);
        if (blob == null) {
            return null;
        }

        return blob.getBlobValue();
    }

    @Override
    public QueryRespBean<Map<String, Object>> searchByPage(String tableName, QueryReqBean queryReqBean) throws Exception {
        // Overloads narrow down to the four-argument form, with null for the extra where clause
        // and order.
        return this.searchByPage(tableName, queryReqBean, null);
    }

    @Override
    public QueryRespBean<Map<String, Object>> searchByPage(String tableName, QueryReqBean queryReqBean, String whereSql) throws Exception {
        return this.searchByPage(tableName, queryReqBean, whereSql, null);
    }

    @Override
    public QueryRespBean<Map<String, Object>> searchByPage(String tableName, QueryReqBean queryReqBean, String whereSql, String orderBy) throws Exception {
        // PageHelper.startPage must be called immediately before the DAO query, since it applies
        // to the next query run. The Page returned therefore carries paging totals along with the
        // rows.
        PageHelper.startPage(queryReqBean.getPageParameter());
        List<DbParameterVO> entity = (List) queryReqBean.getSearchParams();
        Page<Map<String, Object>> dataList = dao.searchByPage(tableName, entity, whereSql, orderBy);
        QueryRespBean<Map<String, Object>> queryRespBean = new QueryRespBean();
        queryRespBean.setResult(dataList);
        return queryRespBean;
    }

    @Override
    public QueryRespBean<Map<String, Object>> searchByPageOr(String tableName, QueryReqBean queryReqBean, String whereSql, String orderBy) throws Exception {
        PageHelper.startPage(queryReqBean.getPageParameter());
        List<DbParameterVO> entity = (List) queryReqBean.getSearchParams();
        String fkQuery = "";
        String orQuery = "";
        // Parameters with andFlag become AND terms and the rest become OR terms. For example, A=1
        // (and) with B=2 and C=3 (or) yields "( t1.A = '1' )" followed by " AND ( t1.B = '2'  OR
        // t1.C = '3' )", give or take spaces. Values pass through toSqlLiteralContent and are
        // wrapped in single quotes.
        for (DbParameterVO dbParameterVO : entity) {
            String literal = toSqlLiteralContent(dbParameterVO.getValue());
            if (dbParameterVO.isAndFlag()) {
                fkQuery += " AND t1." + dbParameterVO.getColName() + " " + dbParameterVO.getOpt() + " " + dbParameterVO.getPre() + " '" + literal + "' " + dbParameterVO.getSuf();
            } else {
                orQuery += " OR t1." + dbParameterVO.getColName() + " " + dbParameterVO.getOpt() + " " + dbParameterVO.getPre() + " '" + literal + "' " + dbParameterVO.getSuf();
            }
        }
        if (org.apache.commons.lang3.StringUtils.isNotEmpty(fkQuery)) {
            // substring(4) strips the leading " AND" of the first term. substring(3) below does
            // the same for the leading " OR".
            fkQuery = "(" + fkQuery.substring(4, fkQuery.length()) + ")";
        }
        if (org.apache.commons.lang3.StringUtils.isNotEmpty(orQuery)) {
            orQuery = " AND (" + orQuery.substring(3, orQuery.length()) + ")";
        }
        if (whereSql != null) {
            // A caller-supplied clause gets " AND " before the AND group only when that group
            // exists. The OR group already starts with " AND (", so it can be appended directly.
            whereSql += (fkQuery.isEmpty() ? "" : " AND ") + fkQuery + orQuery;
        } else {
            whereSql = fkQuery + orQuery;
        }
        Page<Map<String, Object>> dataList = dao.searchByPageOr(tableName, entity, whereSql, orderBy);
        QueryRespBean<Map<String, Object>> queryRespBean = new QueryRespBean();
        queryRespBean.setResult(dataList);
        return queryRespBean;
    }

    /**
     * 将值转换为SQL字符串常量中的内容（单引号转义）
     */
    private static String toSqlLiteralContent(Object value) {
        // A null value becomes the four letters "null", so the predicate compares against the text
        // 'null', not SQL NULL. Otherwise, for example, O'Neil becomes O''Neil.
        if (value == null) {
            return String.valueOf(value);
        }
        return value.toString().replace("'", "''");
    }

    @Override
    public QueryRespBean<Map<String, Object>> searchBpmByPage(String tableName, QueryReqBean queryReqBean, String bpmType,
                                                              String bpmState, String userId, String whereSql) throws Exception {
        // Same paging pattern as searchByPage. The workflow type, state and user id are passed to
        // the DAO alongside the search parameters.
        PageHelper.startPage(queryReqBean.getPageParameter());
        List<DbParameterVO> entity = (List) queryReqBean.getSearchParams();
        Page<Map<String, Object>> dataList = dao.searchBpmByPage(tableName, entity, bpmType, bpmState, userId, whereSql);
        QueryRespBean<Map<String, Object>> queryRespBean = new QueryRespBean();
        queryRespBean.setResult(dataList);
        return queryRespBean;
    }

    @Override
    public QueryRespBean<Map<String, Object>> searchBpmByPage(String tableName, QueryReqBean queryReqBean, String bpmType,
                                                              String bpmState, String userId) throws Exception {
        return this.searchBpmByPage(tableName, queryReqBean, bpmType, bpmState, userId, null);
    }

    @Override
    public List<Map<String, Object>> getListByFK(String fk, String tableName, String id) {
        // Reads the child rows of one parent: a single VARCHAR equality on the foreign-key column,
        // always against the default "dataSource" connection, run through getDataList.
        TableData data = new TableData();
        data.setTableName(tableName);
        data.setDataSourceId("dataSource");
        TableColData coldata = new TableColData();
        List<TableColData> queryparam = new ArrayList<TableColData>();
        coldata.setColName(fk);
        coldata.setColJdbcType(EformConstant.ColJdbcTypeEnum.VARCHAR);
        coldata.setColValue(id);
        coldata.setColSelectType(EformConstant.ColSelectTypeEnum.EQUAL);
        queryparam.add(coldata);
        data.setTableColDataList(queryparam);
        return this.getDataList(data);
    }

    @Override
    public int deleteByFK(String tableid, String subColumnName, String id) {
        // Resolves the child table's metadata and key column, then selects the matching rows on
        // the table's own data source. Each row is deleted through deleteBpms, which also cascades
        // to that table's own children.
        DbTable table = this.dbUtils.selectDbTable(tableid);
        String pk = this.dbUtils.getPk(table.getId());
        TableData data = new TableData();
        data.setTableName(table.getTableName());
        data.setDataSourceId(table.getDataSourceId());
        TableColData coldata = new TableColData();
        List<TableColData> queryparam = new ArrayList<TableColData>();
        coldata.setColName(subColumnName);
        coldata.setColJdbcType(EformConstant.ColJdbcTypeEnum.VARCHAR);
        coldata.setColValue(id);
        coldata.setColSelectType(EformConstant.ColSelectTypeEnum.EQUAL);
        queryparam.add(coldata);
        data.setTableColDataList(queryparam);
        List<Map<String, Object>> datas = this.getDataList(data);
        for (Map<String, Object> entity : datas) {
            deleteBpms(table, (String) entity.get(pk), null, pk);
        }
        // Returns 1 whatever the number of rows, including none. A failure surfaces as the
        // RuntimeException thrown by deleteBpms.
        return 1;
    }

    @Override
    public int deleteByPK(String tableName, String pk, String id) {
        return dao.deleteByPK(tableName, pk, id);
    }

    /**
     * 校验字段值是否已存在
     *
     * @param tableName 数据表名
     * @param colName 字段名称
     * @param value 字段值
     * @return 数据库内存在该校验值的个数
     */
    @Override
    public int unique(String tableName, String colName, String value, String id) {
        return dao.unique(tableName, colName, value, id);
    }

    @Override
    public int uniqueDate(String tableName, String colName, String value, String id) {
        // A value containing a colon is treated as date-time in yyyy-MM-dd HH:mm form and gets
        // ":00" appended as seconds, so "...08:30" is compared as "...08:30:00". Any other value
        // goes through the plain date comparison.
        if (value.contains(":")) {
            //日期时间类型
            return dao.uniqueDatetime(tableName, colName, value + ":00", id);
        } else {
            //日期类型
            return dao.uniqueDate(tableName, colName, value, id);
        }
    }

    @Override
    public String getCustomValue(String sql, String id) {
        // Runs the given SQL with id as its parameter. When no row is found the result is "". When
        // the row has several columns, the column the map iterates last supplies the value.
        Map<String, Object> map = dao.getCustomValue(sql, id);
        String value = "";
        if (map != null) {
            for (String key : map.keySet()) {
                value = map.get(key).toString();
            }
        }
        return value;
    }

    public EformHandlerEvent instance(String className) {
        try {
            // A null or empty class name means "no handler", and every write method then skips
            // both events.
            if (className == null || "".equals(className)) {
                return null;
            }
            Class<?> clazz = Class.forName(className);
            // A new handler instance is made for each call through the public no-argument
            // constructor. A class that cannot be found or built, or that does not implement
            // EformHandlerEvent, ends as an IllegalArgumentException carrying the cause's message.
            Object instanceObj = clazz.newInstance();
            if (!(instanceObj instanceof EformHandlerEvent)) {
                throw new Exception("【" + className + "】事件类没有实现接口【EformHandlerEvent】");
            }
            return (EformHandlerEvent) instanceObj;
        } catch (Exception e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    @Override
    public void copyTable(String tableNameOld, String tableNameNew) {
        // Copies both structure and rows. The methods below reference the copy by name, so it must
        // be made first. Date columns can only change type once empty, and CREATION_DATE and
        // LAST_UPDATE_DATE can only be emptied once nullable. So the expected order is copyTable,
        // allowNull, updateNull, alterColumns, transData, antiallowNull.
        String sql = "create table " + tableNameNew + " as select * from " + tableNameOld;
        this.dao.execSql(sql);
    }

    @Override
    public void allowNull(String tableName, List<EformTabColumns> columns) {
        // CREATION_DATE and LAST_UPDATE_DATE must accept NULL before updateNull blanks them.
        String sql = "alter table " + tableName + " modify CREATION_DATE null";
        this.dao.execSql(sql);
        sql = "alter table " + tableName + " modify LAST_UPDATE_DATE null";
        this.dao.execSql(sql);
    }

    @Override
    public void transData(String tableName, String tableNameCopy, List<EformTabColumns> columns) {
        // The ID key is read in upper case, the form Oracle uses for unquoted column labels. Each
        // row and each date column costs its own UPDATE.
        String sql = "select id from " + tableNameCopy;
        List<Map<String, Object>> idList = this.dao.selectSql(sql);
        for (Map<String, Object> entity : idList) {
            String id = (String) entity.get("ID");
            for (EformTabColumns item : columns) {
                if ("DATE".equals(item.getColType())) {
                    // Turns a number of milliseconds since 1970 in the copy into an Oracle DATE:
                    // days since 1970-01-01 plus the session time-zone hours divided by 24. For
                    // example, 86400000 gives one day after that origin, and a "+08:00" offset
                    // adds 8/24 of a day, taken from the first three characters "+08".
                    sql = "update " + tableName + " set " + item.getColName() + "=" +
                            "(select TO_DATE('19700101', 'yyyymmdd') + " +
                            "(select " + item.getColName() + " from " + tableNameCopy + " where id='" + id + "') / 86400000 +  " +
                            "TO_NUMBER(SUBSTR(TZ_OFFSET(sessiontimezone), 1, 3)) / 24 dtime   from dual )" +
                            " where id='" + id + "'";
                    this.dao.execSql(sql);
                }
            }
            sql = "update " + tableName + " set CREATION_DATE=" +
                    "(select TO_DATE('19700101', 'yyyymmdd') + " +
                    "(select CREATION_DATE from " + tableNameCopy + " where id='" + id + "') / 86400000 +  " +
                    "TO_NUMBER(SUBSTR(TZ_OFFSET(sessiontimezone), 1, 3)) / 24 dtime   from dual )" +
                    " where id='" + id + "'";
            this.dao.execSql(sql);

            sql = "update " + tableName + " set LAST_UPDATE_DATE=" +
                    "(select TO_DATE('19700101', 'yyyymmdd') + " +
                    "(select LAST_UPDATE_DATE from " + tableNameCopy + " where id='" + id + "') / 86400000 +  " +
                    "TO_NUMBER(SUBSTR(TZ_OFFSET(sessiontimezone), 1, 3)) / 24 dtime   from dual )" +
                    " where id='" + id + "'";
            this.dao.execSql(sql);
        }
    }

    @Override
    public void antiallowNull(String tableName, List<EformTabColumns> columns) {
        // Restores NOT NULL on the two audit columns. It must run after transData has filled every
        // row, since the database refuses NOT NULL on a column that still holds nulls.
        String sql = "alter table " + tableName + " modify CREATION_DATE not null";
        this.dao.execSql(sql);
        sql = "alter table " + tableName + " modify LAST_UPDATE_DATE not null";
        this.dao.execSql(sql);
    }

    @Override
    public void alterColumns(String tableName, List<EformTabColumns> columns) {
        String sql = "";
        for (EformTabColumns item : columns) {
            // Only columns whose metadata type is "DATE" are altered, plus the two audit columns.
            // updateNull must have emptied them first so that the type change is accepted.
            if ("DATE".equals(item.getColType())) {
                sql = "alter table " + tableName + " modify " + item.getColName() + " DATE";
                this.dao.execSql(sql);
            }
        }
        sql = "alter table " + tableName + " modify CREATION_DATE DATE";
        this.dao.execSql(sql);
        sql = "alter table " + tableName + " modify LAST_UPDATE_DATE DATE";
        this.dao.execSql(sql);
    }

    @Override
    public void updateNull(String tableName, List<EformTabColumns> columns) {
        String sql = "";
        for (EformTabColumns item : columns) {
            if ("DATE".equals(item.getColType())) {
                // Blanks every row of each date column and of both audit columns. The values
                // survive only in the copy made by copyTable.
                sql = "update " + tableName + " set " + item.getColName() + "=null";
                this.dao.execSql(sql);
            }
        }
        sql = "update " + tableName + " set LAST_UPDATE_DATE=null";
        this.dao.execSql(sql);
        sql = "update " + tableName + " set CREATION_DATE=null";
        this.dao.execSql(sql);
    }

    /**
     * 创建不加载外部实体的XML读取器
     */
    private SAXReader newSafeSaxReader() {
        SAXReader reader = new SAXReader();
        // Any external DTD or entity the parser asks for resolves to empty input, so parsing a
        // view schema reads only the bytes passed in.
        reader.setEntityResolver(new EntityResolver() {
            @Override
            public InputSource resolveEntity(String publicId, String systemId) {
                return new InputSource(new StringReader(""));
            }
        });
        return reader;
    }

    @Override
    public List<ZTreeNode> getTreeByParentId(String parentId, DbTable table, String idCol, String parentCol, String nameCol, int level,
                                             String orgIdentity, String orderStr, int nodelevel, List<Map<String, String>> treeiconObj,
                                             String viewId, Map<String, Object> comparaMap, String treeid) throws Exception {
        // When a view id is given, the tree's definition in the current view version decides two
        // things: whether to filter by organisation, and which extra filter SQL applies. Without a
        // view id, org filtering stays on and there is no extra filter.
        String dataFilterSql = "";
        boolean isOrgFilter = true;
        if (org.apache.commons.lang3.StringUtils.isNotEmpty(viewId)) {
            EformViewInfo eformViewInfo = this.fcUtils.getViewInfoById(viewId);
            EformViewContent viewContent = this.fcUtils.getViewContent(viewId, eformViewInfo.getCurrentVersion());
            SAXReader reader = newSafeSaxReader();
            Document document = reader.read(new ByteArrayInputStream(viewContent.getViewSchema()));
            Element root = document.getRootElement();
            // The tree element is chosen by its id attribute, and get(0) requires the schema to
            // contain one. Only the first match is used.
            List<?> list = root.selectNodes("tree[@id='" + treeid + "']");
            Element el = (Element) list.get(0);

            // A missing isorgfilter attribute counts as "Y". Any other value, including lower-case
            // "y", turns org filtering off.
            String isorgfilter = el.attributeValue("isorgfilter") != null ? el.attributeValue("isorgfilter") : "Y";
            if (!"Y".equals(isorgfilter)) {
                isOrgFilter = false;
            }
            Element dataFilter = el.element("dataFilter");
            // The filter applies only when both dataFilter and parameterArea exist. Its parameter
            // values come from comparaMap under the area's paraareaid, and the alias "t" is passed
            // to getDataFilterSql.
            if (dataFilter != null) {
                Element parameterArea = el.element("parameterArea");
                if (parameterArea != null) {
                    String paraareaid = parameterArea.attributeValue("paraareaid");
                    dataFilterSql = EformCommonUtils.getDataFilterSql(dataFilter, (Map) comparaMap.get(paraareaid), paraareaid, "t");
                }
            }
        }

        // nlevel sets which icon level the first generated children use. For example, level 1 and
        // nodelevel 2 give nlevel 4. getTreeRecursive receives 3, and createTreeNode looks up icon
        // level 2 for those children, then level 3 for their children.
        int nlevel = level + nodelevel + 1;
        //查询字段
        List<DbTableColDTO> cols = this.dbUtils.getColunmsByTableId(table.getId());
        // Org filtering needs both the flag and an ORG_IDENTITY column in the table metadata.
        // Otherwise the query ignores orgIdentity.
        boolean hasOrgCol = false;
        if (isOrgFilter) {
            for (DbTableColDTO colunm : cols) {
                if (colunm.getColName().equals("ORG_IDENTITY")) {
                    hasOrgCol = true;
                }
            }
        }

        Map<String, Object> bean = new HashMap<>();
        bean.put("comparaMap", comparaMap);
        // The whole, possibly filtered, table is read in one query. The tree is then built in
        // memory instead of with one query per level.
        List<Map<String, Object>> list = this.dao.selectDataList(bean, orderStr, table.getTableName(), dataFilterSql, cols, orgIdentity, hasOrgCol);
        HashMap<String, List<Map<String, Object>>> mapParent = new HashMap<>();
        for (Map<String, Object> map : list) {
            Iterator<Map.Entry<String, Object>> entries = map.entrySet().iterator();
            while (entries.hasNext()) {
                Map.Entry<String, Object> entry = entries.next();
                // BLOBs become "" and CLOBs become strings, so each row can be attached as node
                // attributes. put on a key the map already has only replaces its value, so the
                // entry iterator stays valid.
                if (entry.getValue() instanceof Blob) {
                    map.put(entry.getKey(), "");
                } else if (entry.getValue() instanceof Clob) {
                    Object obj = map.get(entry.getKey());
                    String clobToString = EformCommonUtils.ClobToString((Clob) obj);
                    map.put(entry.getKey(), clobToString);
                }
            }
            // Rows are grouped by their parent id. A row with a null parent goes under the null
            // key, and is only reached when parentId itself is null.
            String pid = (String) map.get(parentCol);
            if (mapParent.containsKey(pid)) {
                mapParent.get(pid).add(map);
            } else {
                List<Map<String, Object>> parentlist = new ArrayList<>();
                parentlist.add(map);
                mapParent.put(pid, parentlist);
            }
        }
        ZTreeNode treeNode = new ZTreeNode();
        // A synthetic root holds parentId. Only its children are returned, so the root itself
        // never appears in the result.
        treeNode.set_parentId(parentId);

        //递归遍历所有节点
        treeNode = getTreeRecursive(treeNode, parentId, mapParent, 0, level, nlevel - 1, nameCol, idCol, treeiconObj);
        return treeNode.getChildren();
    }

    /**
     * 递归遍历节点
     */
    private ZTreeNode getTreeRecursive(ZTreeNode treeNode, String pid, Map<String, List<Map<String, Object>>> mapParent,
                                       int level, int expandlevel, int nlevel, String nameCol, String idCol, List<Map<String,
            String>> treeiconObj) {
        // Nodes below expandlevel are forced open. From expandlevel on, a node with children
        // starts closed and a leaf is open. For example, with expandlevel 1 the root (level 0) is
        // open and a level-1 node with children is closed. Both branches recurse, so the whole
        // subtree is built either way.
        if (level >= expandlevel) {//大于等于已刷新的层级，加载子层级
            /** 判断是否有子节点 */
            if (mapParent.containsKey(pid)) {
                treeNode.setState("closed");//闭合状态
                treeNode.setIsParent(true);
            } else {
                treeNode.setState("open");
                treeNode.setOpen(true);
                treeNode.setIsParent(false);//打开状态
            }
            createTreeNode(treeNode, pid, mapParent, level, expandlevel, nlevel, nameCol, idCol, treeiconObj);
        } else {//小于已刷新的层级，加载子层级
            treeNode.setState("open");//展开状态
            treeNode.setOpen(true);//打开状态
            createTreeNode(treeNode, pid, mapParent, level, expandlevel, nlevel, nameCol, idCol, treeiconObj);
        }
        return treeNode;
    }

    /**
     * 递归遍历节点
     */
    private void createTreeNode(ZTreeNode treeNode, String pid, Map<String, List<Map<String, Object>>> mapParent, int level,
                                int expandlevel, int nlevel, String nameCol, String idCol, List<Map<String, String>> treeiconObj) {
        // Each child row becomes a node: id from idCol, text from nameCol, and the raw row as
        // attributes. Recursion then continues with level and nlevel both raised by one. A pid
        // with no rows marks the node as a leaf and leaves its children unset.
        if (mapParent.containsKey(pid)) {
            treeNode.setIsParent(true);
            List<Map<String, Object>> parents = mapParent.get(pid);
            List<ZTreeNode> nodeList = new ArrayList<>();
            for (Map<String, Object> node : parents) {
                ZTreeNode tree = new ZTreeNode();
                tree.set_parentId(pid);
                String id = (String) node.get(idCol);
                tree.setId(id);
                tree.setText((String) node.get(nameCol));
                tree.setAttributes(node);
                if (treeiconObj != null) {
                    String icon = getTreeIcon(treeiconObj, nlevel - 1, node);
                    // An icon is applied only when a level entry matches. The " aext" class is
                    // appended to the configured icon class.
                    if (org.apache.commons.lang3.StringUtils.isNotEmpty(icon)) {
                        tree.setIconSkin(icon + " aext");
                    }
                }
                tree = getTreeRecursive(tree, id, mapParent, level + 1, expandlevel, nlevel + 1, nameCol, idCol, treeiconObj);
                nodeList.add(tree);
            }
            treeNode.setChildren(nodeList);
        } else {
            treeNode.setIsParent(false);
        }
    }

    /**
     * 获取树形结构中的节点图片
     */
    private String getTreeIcon(List<Map<String, String>> treeiconObj, int level, Map<String, Object> treeobject) {
        String iconstr = "";
        /** 按照iconindex排序 */
        Collections.sort(treeiconObj, new Comparator<Map<String, String>>() {
            @Override
            public int compare(Map<String, String> o1, Map<String, String> o2) {
                int index_o1 = "".equals(o1.get("iconindex")) ? 0 : Integer.parseInt(o1.get("iconindex"));
                int index_o2 = "".equals(o2.get("iconindex")) ? 0 : Integer.parseInt(o2.get("iconindex"));
                int diff = index_o1 - index_o2;
                if (diff > 0) {
                    return 1;
                } else if (diff < 0) {
                    return -1;
                }
                return 0; //相等为0
            }
        });
        // Returns the iconclass of the first entry, in iconindex order, whose group is "level" and
        // whose iconlevel equals level, or "" when none matches. For example, entries (index 2,
        // level 1, "a") and (index 1, level 1, "b") give "b" for level 1.
        for (Map<String, String> iconObj : treeiconObj) {
            String icongroup = iconObj.get("icongroup");
            if ("level".equals(icongroup)) {//级别目录
                int iconlevel = Integer.parseInt(iconObj.get("iconlevel"));
                if (iconlevel == level) {
                    return iconObj.get("iconclass");
                }
            }
        }
        return iconstr;
    }

    /**
     * 查询树形结构
     */
    @Override
    public List<Map> searchTree(String searchParm, DbTable table, String idCol, String parentCol, String nameCol, String orgIdentity,
                                String rootId, Map<String, Object> comparaMap, List<Map<String, String>> treeiconObj, String viewId, String treeid) throws DocumentException {
        List<Map> backList = new ArrayList<>();
        String dataFilterSql = "";
        boolean isOrgFilter = true;
        // Reads the view schema the same way as getTreeByParentId. The only difference is that the
        // filter SQL is built with an empty alias.
        if (org.apache.commons.lang3.StringUtils.isNotEmpty(viewId)) {
            EformViewInfo eformViewInfo = this.fcUtils.getViewInfoById(viewId);
            EformViewContent viewContent = this.fcUtils.getViewContent(viewId, eformViewInfo.getCurrentVersion());
            SAXReader reader = newSafeSaxReader();
            Document document = reader.read(new ByteArrayInputStream(viewContent.getViewSchema()));
            Element root = document.getRootElement();
            List<?> list = root.selectNodes("tree[@id='" + treeid + "']");
            Element el = (Element) list.get(0);
            Element dataFilter = el.element("dataFilter");
            String isorgfilter = el.attributeValue("isorgfilter") != null ? el.attributeValue("isorgfilter") : "Y";
            if (!"Y".equals(isorgfilter)) {
                isOrgFilter = false;
            }

            if (dataFilter != null && el.element("parameterArea") != null) {
                String paraareaid = el.element("parameterArea").attributeValue("paraareaid");
                dataFilterSql = EformCommonUtils.getDataFilterSql(dataFilter, (Map) comparaMap.get(paraareaid), paraareaid, "");
            }
        }
        Map<String, Object> bean = new HashMap<>();
        bean.put("comparaMap", comparaMap);
        bean.put("rootId", rootId);

        List<Map<String, Object>> searchTrees;
        List<Map<String, Object>> searchRoot;
        // Two queries run on the same branch. searchTrees holds the rows whose name matches
        // searchParm. searchRoot holds the rows directly under rootId, with no name filter. The
        // #{bean.rootId} placeholder is bound from bean, where rootId was put above.
        if (isOrgFilter && this.dbUtils.isOrgIdentityColumnExist(table.getId())) {
            searchTrees = this.dao.searchTreeByOrgIdentity(table.getTableName(), nameCol, searchParm, orgIdentity, dataFilterSql, bean);
            if (org.apache.commons.lang3.StringUtils.isNotEmpty(dataFilterSql)) {
                // The parent condition is appended to the existing filter text, so searchRoot must
                // run after searchTrees, which uses the filter without it. For example, "t.A=1"
                // becomes "t.A=1 and PID=#{bean.rootId}".
                dataFilterSql += " and " + parentCol + "=#{bean.rootId}";
            } else {
                dataFilterSql += " " + parentCol + "=#{bean.rootId}";
            }
            searchRoot = this.dao.searchTreeByOrgIdentity(table.getTableName(), nameCol, "", orgIdentity, dataFilterSql, bean);
        } else {
            searchTrees = this.dao.searchTreeNode(table.getTableName(), nameCol, searchParm, dataFilterSql, bean);

            if (org.apache.commons.lang3.StringUtils.isNotEmpty(dataFilterSql)) {
                dataFilterSql += " and " + parentCol + "=#{bean.rootId}";
            } else {
                dataFilterSql += " " + parentCol + "=#{bean.rootId}";
            }
            searchRoot = this.dao.searchTreeNode(table.getTableName(), nameCol, "", dataFilterSql, bean);
        }

        // If nothing sits directly under rootId, or nothing matches the search, the result is an
        // empty list.
        if (searchRoot.size() == 0) {
            return backList;
        }
        if (searchTrees.size() == 0) {
            return backList;
        }
        // Seeded with every match, so an ancestor that also matched is not added a second time as
        // a path node.
        Map<String, Map> searchNodeMap = new HashMap<>();
        for (Map<String, Object> map : searchTrees) {
            String id = map.get(idCol).toString();
            searchNodeMap.put(id, map);
        }

        for (Map<String, Object> map : searchTrees) {
            String id = map.get(idCol).toString();

            Map item = new HashMap();
            item.put("type", "search");
            item.put("id", id);
            item.put("parentId", String.valueOf(map.get(parentCol)));
            item.put("_parentId", String.valueOf(map.get(parentCol)));
            item.put("text", map.get(nameCol).toString());
            item.put("isParent", "true");
            item.put("open", "true");
            item.put("state", "open");
            item.put("attributes", map);
            int level = 0;

            // Walks from the match up to, but not including, rootId. The nearest ancestor gets
            // treelevel 0. The match's icon level is the number of those ancestors.
            List<Map<String, Object>> parentNodeList = this.getParentNodeListPrecise(table.getTableName(), id, rootId, parentCol, idCol, level);
            if (treeiconObj != null) {
                String icon = getTreeIcon(treeiconObj, parentNodeList.size(), map);
                if (org.apache.commons.lang3.StringUtils.isNotEmpty(icon)) {
                    item.put("iconSkin", icon + " aext");
                }
            }
            backList.add(item);//本身也应该包含在树形框内

            //level必须从大到小进行排序
            Collections.sort(parentNodeList, new Comparator<Map<String, Object>>() {
                @Override
                public int compare(Map<String, Object> o1, Map<String, Object> o2) {
                    int index_o1 = (Integer) o1.get("treelevel");
                    int index_o2 = (Integer) o2.get("treelevel");
                    int diff = index_o1 - index_o2;
                    if (diff > 0) {
                        return -1;
                    } else if (diff < 0) {
                        return 1;
                    }
                    return 0; //相等为0
                }
            });
            // Each unseen ancestor is added once across all matches. level counts the ancestors
            // added for this match, starting at 0, and is used as the icon level.
            for (Map<String, Object> parentNode : parentNodeList) {
                if (!searchNodeMap.containsKey(parentNode.get(idCol).toString())) {
                    searchNodeMap.put(parentNode.get(idCol).toString(), parentNode);
                    Map pNode = new HashMap();
                    pNode.put("id", parentNode.get(idCol).toString());
                    pNode.put("parentId", String.valueOf(parentNode.get(parentCol)));
                    pNode.put("_parentId", String.valueOf(parentNode.get(parentCol)));
                    pNode.put("text", parentNode.get(nameCol).toString());
                    pNode.put("isParent", "true");
                    pNode.put("open", "true");
                    pNode.put("state", "open");
                    pNode.put("attributes", parentNode);
                    if (treeiconObj != null) {
                        String icon = getTreeIcon(treeiconObj, level, map);
                        if (org.apache.commons.lang3.StringUtils.isNotEmpty(icon)) {
                            pNode.put("iconSkin", icon + " aext");
                        }
                    }
                    level++;
                    backList.add(pNode);
                }

            }
        }
        return backList;
    }

    private List<Map<String, Object>> getParentNodeListPrecise(String tableName, String id, String rootId, String pCol, String idCol, int level) {
        List<Map<String, Object>> backList = new ArrayList<>();
        // Stops at a null parent, at rootId, or at a parent row that cannot be found. For example,
        // with C under B, B under A and A under rootId, a call for C returns B with treelevel 0
        // and A with treelevel 1.
        String parentId = this.dao.selectParentIdByPrimaryKey(tableName, id, pCol);
        if (parentId != null && !parentId.equals(rootId)) {
            Map<String, Object> parentNode = this.dao.selectByPK(tableName, parentId, idCol);
            if (parentNode == null) {
                return backList;
            }
            parentNode.put("treelevel", level);
            backList.add(parentNode);
            level++;
            List<Map<String, Object>> list = getParentNodeListPrecise(tableName, parentId, rootId, pCol, idCol, level);
            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    backList.add(list.get(i));
                }
            }
        }
        return backList;
    }

    @Override
    public List<String> getAllSubNodeIdList(DbTable table, String idCol, String pCol, String parentId, String orgIdentity, boolean hasOrgCol, String dataFilterSql, Map<String, Object> bean, int level) {
        // All filtering and level handling happen in the DAO query. This method only supplies the
        // table name.
        return this.dao.getSubNodeIdList(parentId, table.getTableName(), pCol, idCol, orgIdentity, hasOrgCol, dataFilterSql, bean, level);
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRED)
    public String forSaveForm(List<Map.Entry<String, Object>> allTableAttr, DbTable ct, String id, Map<String, Map> saveMap, EformFormInfo formInfo, Map urlParam, String orgId, String langcode, Map<String, String> idMap, String tabFormId) throws Exception {
        TableDataEntity dataMap = new TableDataEntity();
        String msg = "";
        // Entries are handled in list order. Each one saves one table and puts its stored row into
        // urlParam under the entry key. A later entry's paralist can therefore refer to the data
        // an earlier entry has just saved.
        for (Map.Entry<String, Object> entry : allTableAttr) {
            // Each entry starts from the form's id. Child-table entries replace it with a fresh
            // id, which a submitted key value or a row found later can override again.
            String businessId = new String(id);
            DbTable cs = new DbTable();
            Map saveData = saveMap.get(entry.getKey());
            // Entries with no submitted data are skipped, as are entries whose table cannot be
            // resolved and tables marked datatype "1" that lack issave "Y".
            if (saveData == null || saveData.size() == 0) {
                continue;
            }
            if (entry.getKey().equals("main")) {
                cs = ct;
                // Records the resolved table id in the submitted data under "dbid".
                saveData.put("dbid", ct.getId());
            } else {//子表
                Map entryValue = (Map) entry.getValue();
                cs = this.fcUtils.getTablesBytableId((String) entryValue.get("dbid"));
                businessId = ComUtil.getId();
                saveData.put("dbid", entryValue.get("dbid"));
            }
            if (cs == null || org.apache.commons.lang3.StringUtils.isEmpty(cs.getId())) {
                continue;
            }
            Map tableattr = (Map) entry.getValue();
            if ("1".equals(tableattr.get("datatype")) && !"Y".equals(tableattr.get("issave"))) {
                continue;//非保存表不入库
            }
            String pk = this.dbUtils.getPk(cs.getId());
            // A key value posted by the form replaces the generated or inherited id.
            if (saveData.containsKey(pk)) {
                businessId = (String) saveData.get(pk);
            }
            Map<String, Object> entity = new HashMap<>();
            // A key remembered in idMap, filled by getFormData when the form was opened, wins over
            // everything else. The row loaded then is the one updated now.
            if (idMap.containsKey(entry.getKey())) {
                entity = this.getByPK(cs.getTableName(), idMap.get(entry.getKey()), pk);
                businessId = idMap.get(entry.getKey());
            } else {
                // Without an idMap entry, paralist parameters built from urlParam and the
                // submitted data look up an existing row. The first row found is updated and its
                // key becomes businessId. With no row found, entity is null and the entry is
                // inserted.
                if (tableattr.containsKey("paralist")) {
                    String paraString = (String) tableattr.get("paralist");
                    List<Map<String, Object>> paralist = JsonHelper.getInstance().readValue(paraString, List.class);
                    Map parameter = EformCommonUtils.parseParameter(paralist, urlParam, saveData);
                    List<Map<String, Object>> selectList = this.selectList(cs.getTableName(), parameter);
                    if (null != selectList && selectList.size() > 0) {
                        entity = selectList.get(0);
                        businessId = (String) entity.get(pk);
                    } else {
                        entity = null;
                    }
                } else {
                    entity = this.getByPK(cs.getTableName(), businessId, pk);
                }
            }
            // Child rows arrive as a JSON string keyed by child table name, and "{}" stands for
            // none.
            String subTable = "{}";
            if (saveData.containsKey("subTableData")) {
                subTable = (String) saveData.get("subTableData");
            }
            PlatformConstant.OpType type = PlatformConstant.OpType.insert;
            if (entity != null) {
                type = PlatformConstant.OpType.update;
            }
            Map subTableMap = JsonHelper.getInstance().readValue(subTable, Map.class);
            List<DbTable> subtableList;
            // Child rows are processed only for the "main" entry, using relations where this table
            // is the parent and the tab form matches. Each child DbTable gets its foreign-key
            // column from its relation.
            if (subTableMap != null && subTableMap.size() > 0 && entry.getKey().equals("main")) {
                EformTableRelation para = new EformTableRelation();
                para.setParentTableId(cs.getId());
                para.setTargetId(tabFormId);
                List<EformTableRelation> eformTableRelation = this.fcUtils.getEformTableRelation(para);
                subtableList = new ArrayList<DbTable>();
                for (EformTableRelation relation : eformTableRelation) {
                    DbTable eformTable = this.fcUtils.getTablesBytableId(relation.getChildTableId());
                    eformTable.setFkColName(relation.getFkColName());
                    subtableList.add(eformTable);
                }
                Map unique = this.subTableUnique(cs, saveData, id, langcode, subtableList, subTableMap, tabFormId);
                // The first failed uniqueness check ends the whole save and returns its message.
                // Entries after it are not processed.
                if ((boolean) unique.get("flag") == false) {
                    msg = (String) unique.get("msg");
                    return msg;
                }
                dataMap = this.getDataEntityList(orgId, cs, saveData, entity, subtableList, subTableMap, langcode, type, formInfo, urlParam, entry.getKey(), tabFormId);
            } else {
                Map unique = this.mainTableUnique(cs, saveData, id, tabFormId);
                if ((boolean) unique.get("flag") == false) {
                    msg = (String) unique.get("msg");
                    return msg;
                }
                dataMap = this.getDataEntityList(orgId, cs, saveData, entity, null, null, langcode, type, formInfo, urlParam, entry.getKey(), tabFormId);
            }
            // Insert or update follows from whether an existing row was found. businessId becomes
            // the key, and for the main table it is also the foreign key given to its child rows.
            if (entity != null) {
                this.updateAllTableData(dataMap, businessId, orgId);
            } else {
                this.insertAllTableData(dataMap, businessId, orgId);
            }
            urlParam.put(entry.getKey(), dataMap.getData());
        }
        // Returns "" when every entry saved, or the uniqueness message otherwise.
        return msg;
    }

    /**
     * 获得需要入库的对象
     */
    @Override
    public TableDataEntity getDataEntityList(String orgId, DbTable maintable, Map tableDataMap, Map<String, Object> oldEntity, List<DbTable> subtableList, Map subTableMap,
                                             String langCode, PlatformConstant.OpType type, EformFormInfo formInfo, Map urlParam, String layoutTableId, String tabFormId) throws Exception {
        String formName = formInfo.getFormName();
        TableDataEntity mainTable = new TableDataEntity();

        // The key column is the first one flagged "Y", and "ID" when none is flagged. The same
        // rule applies to each child table below.
        List<DbTableColDTO> attrList = this.fcUtils.getColumnsBytableId(maintable.getId());
        String pk = "ID";
        for (DbTableColDTO domattr : attrList) {
            if (domattr.getColIsPk().equals("Y")) {
                pk = domattr.getColName();
                break;
            }
        }
        mainTable.setDatasourceId(maintable.getDataSourceId());
        mainTable.setPk(pk);
        EformCommonUtils.transEntity(orgId, attrList, tableDataMap, mainTable);

        List<EformDomAttr> logColumns = this.fcUtils.getColAttrByTabFormId(tabFormId, maintable.getId(), layoutTableId);
        Map<String, Object> log = new HashMap<>();
        log.put("columns", logColumns);
        log.put("data", mainTable.getFields());
        log.put("syslogModule", formName);
        // The audit entry is written here, before the row is saved. It compares the converted
        // fields with oldEntity, which is null for inserts, and always records success.
        SysLogUtil.log(log, oldEntity, type, PlatformConstant.OpResult.success);

        List<EformCustomButton> eformCustomButtons = this.buttonUtil.getCustomButtonByTabFormId(tabFormId, "Y");
        mainTable.setTableName(maintable.getTableName());
        mainTable.setTableTitle(maintable.getTableComments());
        // Sets an empty list instead of null, as updateAllTableData needs to iterate it.
        if (eformCustomButtons == null) {
            eformCustomButtons = new ArrayList<EformCustomButton>();
        }
        mainTable.setButton(eformCustomButtons);

        if (subTableMap != null) {
            for (DbTable table : subtableList) {
                String subTableName = table.getTableName();
                // Child tables with no rows in the submitted map are skipped. Column metadata is
                // fetched again for every row of a table that has rows.
                List<Map<String, Object>> mapList = (List<Map<String, Object>>) subTableMap.get(subTableName);
                if (mapList == null) {
                    continue;
                }
                for (Map map : mapList) {
                    TableDataEntity sub = new TableDataEntity();
                    List<DbTableColDTO> attrSubList = this.fcUtils.getColumnsBytableId(table.getId());
                    String subpk = "ID";
                    for (DbTableColDTO domattr : attrSubList) {
                        if (domattr.getColIsPk().equals("Y")) {
                            subpk = domattr.getColName();
                            break;
                        }
                    }
                    sub.setPk(subpk);
                    sub.setDatasourceId(table.getDataSourceId());
                    EformCommonUtils.transEntity(orgId, attrSubList, map, sub);
                    Map<String, FieldDataEntity> subFields = sub.getFields();
                    List<EformDomAttr> sublogColumns = this.fcUtils.getColAttrByTabFormId(tabFormId, table.getId(), "main");
                    Map<String, Object> sublog = new HashMap<>();
                    sublog.put("columns", sublogColumns);
                    sublog.put("data", subFields);
                    sublog.put("syslogModule", formName + ":子表:" + table.getTableComments());
                    // A child row is logged as an update when its key value already matches a
                    // stored row, and as an insert otherwise. saveSubTableData decides insert or
                    // update by the same key, using the row's data map.
                    if (subFields.containsKey(subpk)) {
                        Map<String, Object> entity = this.getByPK(subTableName, (String) subFields.get(subpk).getData(), subpk);
                        if (entity != null) {
                            SysLogUtil.log(sublog, entity, PlatformConstant.OpType.update, PlatformConstant.OpResult.success);
                        } else {
                            SysLogUtil.log(sublog, null, PlatformConstant.OpType.insert, PlatformConstant.OpResult.success);
                        }
                    } else {
                        SysLogUtil.log(sublog, null, PlatformConstant.OpType.insert, PlatformConstant.OpResult.success);
                    }
                    sub.setFkCol(table.getFkColName());
                    sub.setTableName(subTableName);
                    // Child entities carry no buttons, so saveSubTableData runs their inserts and
                    // updates without events.
                    sub.setButton(null);
                    sub.setTableTitle(table.getTableComments());
                    mainTable.addSubData(sub);
                }
            }
        }
        return mainTable;
    }

    @Override
    public int formInsertData(TableData tableData) {
        String tableName = tableData.getTableName();
        String dataSourceId = tableData.getDataSourceId();
        List<TableColData> tableColDataList = tableData.getTableColDataList();
        // An empty column list writes nothing and returns 0.
        if (tableColDataList.size() == 0) {
            return 0;
        }

        StringBuilder sqlBuilder = new StringBuilder("INSERT INTO ");
        sqlBuilder.append(tableName);
        sqlBuilder.append("(");

        Map<String, Object> data = new HashMap<>();

        // Column names go into the SQL text. Values are collected in data and bound by MyBatis
        // through #{data.COL, jdbcType=...} placeholders.
        for (int i = 0; i < tableColDataList.size(); i++) {
            TableColData tableColData = tableColDataList.get(i);
            String colName = tableColData.getColName();
            Object colValue = tableColData.getColValue();
            sqlBuilder.append(colName);
            if (i != tableColDataList.size() - 1) {
                sqlBuilder.append(", ");
            }
            data.put(colName, colValue);
        }

        sqlBuilder.append(") ");
        sqlBuilder.append("VALUES(");

        for (int i = 0; i < tableColDataList.size(); i++) {
            TableColData tableColData = tableColDataList.get(i);
            String colName = tableColData.getColName();
            EformConstant.ColJdbcTypeEnum colJdbcType = tableColData.getColJdbcType();
            // Runs per column after the first loop has put every value, turning epoch-millisecond
            // Longs into Date for DATE and TIMESTAMP columns before they are bound.
            transData(colName, colJdbcType, data);
            sqlBuilder.append("#{data.");
            sqlBuilder.append(colName);
            sqlBuilder.append(", jdbcType=");
            sqlBuilder.append(colJdbcType.getValue());
            sqlBuilder.append("}");
            if (i != tableColDataList.size() - 1) {
                sqlBuilder.append(", ");
            }
        }
        sqlBuilder.append(")");

        String sql = sqlBuilder.toString();
        logger.info("新增数据；SQL={}", sql);


        int result;
        // A blank id or "dataSource" uses the default connection. Any other id switches Dbs before
        // the statement and clears it afterwards, so later statements go back to the default.
        if (org.apache.commons.lang3.StringUtils.isBlank(dataSourceId) || dataSourceId.equals("dataSource")) {
            result = dao.insertDbData(sql, data);
        } else {
            Dbs.setDbType(dataSourceId);
            result = dao.insertDbData(sql, data);
            Dbs.clear();
        }
        return result;
    }

    private void transData(String colName, EformConstant.ColJdbcTypeEnum colJdbcType, Map<String, Object> data) {
        // A Long is replaced by a Date of that many milliseconds since the epoch; 0L becomes the
        // epoch itself. Values that are not Long, and other column types, are left as they are.
        if (colJdbcType.equals(EformConstant.ColJdbcTypeEnum.DATE) || colJdbcType.equals(EformConstant.ColJdbcTypeEnum.TIMESTAMP)) {
            if (data.get(colName) instanceof Long) {
                data.put(colName, new Date((Long) data.get(colName)));
            }
        }
    }

    @Override
    public int formDeleteData(TableData tableData) {
        String tableName = tableData.getTableName();
        String dataSourceId = tableData.getDataSourceId();
        String primaryKeyValue = tableData.getPrimaryKeyValue();
        // A blank key value deletes nothing and returns 0. The key column is always ID here,
        // whatever the table's real key.
        if (org.apache.commons.lang3.StringUtils.isBlank(primaryKeyValue)) {
            return 0;
        }

        StringBuilder sqlBuilder = new StringBuilder("DELETE FROM ");
        sqlBuilder.append(tableName);
        sqlBuilder.append(" WHERE ID=#{id,jdbcType=VARCHAR}");

        String sql = sqlBuilder.toString();
        logger.info("删除数据；SQL={}", sql);

        int result;
        if (org.apache.commons.lang3.StringUtils.isBlank(dataSourceId) || dataSourceId.equals("dataSource")) {
            result = dao.deleteDbData(sql, primaryKeyValue);
        } else {
            Dbs.setDbType(dataSourceId);
            result = dao.deleteDbData(sql, primaryKeyValue);
            Dbs.clear();
        }
        return result;
    }

    @Override
    public int formUpdateData(TableData tableData) {
        String tableName = tableData.getTableName();
        String dataSourceId = tableData.getDataSourceId();
        String primaryKeyValue = tableData.getPrimaryKeyValue();
        List<TableColData> tableColDataList = tableData.getTableColDataList();
        // Needs both a key value and at least one column, and otherwise returns 0. Each value is
        // put before transData runs, so the conversion sees it.
        if (org.apache.commons.lang3.StringUtils.isBlank(primaryKeyValue) || tableColDataList.size() == 0) {
            return 0;
        }

        StringBuilder sqlBuilder = new StringBuilder("UPDATE ");
        sqlBuilder.append(tableName);
        sqlBuilder.append(" SET ");

        Map<String, Object> data = new HashMap<>();

        for (int i = 0; i < tableColDataList.size(); i++) {
            TableColData tableColData = tableColDataList.get(i);
            String colName = tableColData.getColName();
            Object colValue = tableColData.getColValue();
            EformConstant.ColJdbcTypeEnum colJdbcType = tableColData.getColJdbcType();

            sqlBuilder.append(colName);
            sqlBuilder.append("=#{data.");
            sqlBuilder.append(colName);
            sqlBuilder.append(", jdbcType=");
            sqlBuilder.append(colJdbcType.getValue());
            sqlBuilder.append("}");
            if (i != tableColDataList.size() - 1) {
                sqlBuilder.append(", ");
            }
            data.put(colName, colValue);
            transData(colName, colJdbcType, data);
        }

        // As with delete, the row is chosen by the ID column. The key value is bound separately
        // from the data map.
        sqlBuilder.append(" WHERE ID = #{id, jdbcType=VARCHAR}");


        String sql = sqlBuilder.toString();
        logger.info("更新数据；SQL={}", sql);

        int result;
        if (org.apache.commons.lang3.StringUtils.isBlank(dataSourceId) || dataSourceId.equals("dataSource")) {
            result = dao.updateDbData(sql, data, primaryKeyValue);
        } else {
            Dbs.setDbType(dataSourceId);
            result = dao.updateDbData(sql, data, primaryKeyValue);
            Dbs.clear();
        }
        return result;
    }

    @Override
    public Map<String, Object> getData(TableData tableData) {
        String tableName = tableData.getTableName();
        String dataSourceId = tableData.getDataSourceId();
        String primaryKeyValue = tableData.getPrimaryKeyValue();
        // A blank key value returns null without running a query.
        if (org.apache.commons.lang3.StringUtils.isBlank(primaryKeyValue)) {
            return null;
        }

        StringBuilder sqlBuilder = new StringBuilder("SELECT * FROM ");
        sqlBuilder.append(tableName);
        sqlBuilder.append(" WHERE ID=#{id,jdbcType=VARCHAR}");

        String sql = sqlBuilder.toString();
        logger.info("查询数据；SQL={}", sql);
        Map<String, Object> data;

        if (org.apache.commons.lang3.StringUtils.isBlank(dataSourceId) || dataSourceId.equals("dataSource")) {
            data = dao.getDbData(sql, primaryKeyValue);
        } else {
            Dbs.setDbType(dataSourceId);
            data = dao.getDbData(sql, primaryKeyValue);
            Dbs.clear();
        }
        return data;
    }

    @Override
    public List<Map<String, Object>> getDataList(TableData tableData) {
        String tableName = tableData.getTableName();
        String dataSourceId = tableData.getDataSourceId();
        List<TableColData> tableColDataList = tableData.getTableColDataList();

        StringBuilder sqlBuilder = new StringBuilder("SELECT * FROM ");
        sqlBuilder.append(tableName);

        Map<String, Object> data = new HashMap<>();

        // No conditions means the whole table is selected. Each condition is rendered by the
        // dialect object for DbUtils.getDbType() and joined with AND, and its value is stored in
        // data under the column name.
        if (tableColDataList != null && tableColDataList.size() != 0) {
            DbTableInterface eformDbService = DbTableFactory.produce(DbUtils.getDbType());
            sqlBuilder.append(" WHERE ");
            for (int i = 0; i < tableColDataList.size(); i++) {
                TableColData tableColData = tableColDataList.get(i);
                String colName = tableColData.getColName();
                Object colValue = tableColData.getColValue();
                EformConstant.ColJdbcTypeEnum colJdbcType = tableColData.getColJdbcType();
                String sqlExpression = eformDbService.getTableColSelectSqlExpression(tableColData);
                sqlBuilder.append(sqlExpression);
                if (i != tableColDataList.size() - 1) {
                    sqlBuilder.append(" AND ");
                }
                if ("sqlserver2008".equals(DbUtils.getDbType())) {
                    if (colJdbcType == EformConstant.ColJdbcTypeEnum.DATE) {
                        // On sqlserver2008, DATE values get " 00:00:00" appended, so a yyyy-MM-dd
                        // string is bound as yyyy-MM-dd 00:00:00.
                        colValue = colValue + " 00:00:00";
                    }
                }
                // Values are keyed by column name, so two conditions on one column bind the value
                // of the later one.
                data.put(colName, colValue);
            }
        }

        String sql = sqlBuilder.toString();
        logger.info("查询数据列表；SQL={}", sql);
        List<Map<String, Object>> dataList;

        if (org.apache.commons.lang3.StringUtils.isBlank(dataSourceId) || dataSourceId.equals("dataSource")) {
            dataList = dao.getDbDataList(sql, data);
        } else {
            Dbs.setDbType(dataSourceId);
            dataList = dao.getDbDataList(sql, data);
            Dbs.clear();
        }
        return dataList;
    }

    @Override
    public Map mainTableUnique(DbTable table, Map saveData, String id, String tabFormId) throws Exception {
        Map result = new HashMap();
        boolean flag = true;
        String msg = "";
        List<EformDomAttr> colAttrs = this.fcUtils.getColAttrByTabFormId(tabFormId, table.getId(), "main");
        for (EformDomAttr item : colAttrs) {
            // Only columns flagged unique with a non-empty submitted value are checked, and
            // date-box fields use uniqueDate. Every conflict adds a "<br>"-terminated message, so
            // the caller gets all duplicates at once, with flag false.
            if (saveData.get(item.getColName()) != null && !"".equals(saveData.get(item.getColName())) && "Y".equals(item.getColIsUnique())) {
                String value = saveData.get(item.getColName()).toString();
                int count = 0;
                if ("date-box".equals(item.getDomType())) {
                    count = this.uniqueDate(table.getTableName(), item.getColName(), value, id);
                } else {
                    count = this.unique(table.getTableName(), item.getColName(), value, id);
                }
                if (count > 0) {
                    msg += "【" + item.getColLabel() + "】数据已经存在!<br>";
                    flag = false;
                }
            }
        }
        result.put("flag", flag);
        result.put("msg", msg);
        return result;
    }

    @Override
    public Map subTableUnique(DbTable table, Map saveData, String id, String langCode, List<DbTable> subTableList, Map subTableMap, String tabFormId) throws Exception {
        Map result = new HashMap();
        boolean flag = true;
        String msg = "";
        List<EformDomAttr> attrs = this.fcUtils.getColAttrByTabFormId(tabFormId, table.getId(), "main");
        for (EformDomAttr item : attrs) {
            if (saveData.get(item.getColName()) != null && !"".equals(saveData.get(item.getColName())) && "Y".equals(item.getColIsUnique())) {
                String value = saveData.get(item.getColName()).toString();
                // Same check as mainTableUnique on the main table's columns. The difference is
                // that each count runs on the table's own data source, switched before the query
                // and cleared after it.
                Dbs.setDbType(table.getDataSourceId());
                int count = 0;
                if ("date-box".equals(item.getDomType())) {
                    count = this.uniqueDate(table.getTableName(), item.getColName(), value, id);
                } else {
                    count = this.unique(table.getTableName(), item.getColName(), value, id);
                }
                Dbs.clear();
                if (count > 0) {
                    msg += "【" + item.getColLabel() + "】数据已经存在!<br>";
                    flag = false;
                }
            }
        }
        result.put("flag", flag);
        result.put("msg", msg);
        return result;
    }

    /**
     * 根据表单获取表单的业务数据
     * id  业务表主键ID值
     * idMap  每个表的主键ID值
     */
    @Override
    public String getFormData(Map<String, Object> temp, Map<String, String> idMap, String id, DbTable ct, Map pageParam, EformTabForm eformTabForm) throws Exception {
        //主键Id
        String isInsert = "false";
        // An empty id means a new form. A fresh id is generated, and the main table is skipped
        // below since it has no row yet.
        if (StringUtils.isEmpty(id)) {
            id = ComUtil.getId();
            isInsert = "true";
        }
        //获取全部表以及对应的属性
        String content = new String(eformTabForm.getFormContent(), "UTF-8");
        // The form content is decoded as UTF-8 and parsed into the ordered table entries that
        // forSaveForm later walks in the same way.
        List<Map.Entry<String, Object>> allTableAttr = this.editorUtils.getAllTableAttr(this.editorUtils.StringToDocument(content));
        for (Map.Entry<String, Object> entry : allTableAttr) {
            Map<String, Object> entity = new HashMap<>();
            Map<String, Object> tempForNow = new HashMap<>();
            Map tableattr = (Map) entry.getValue();
            DbTable cs = new DbTable();
            //获取表对象
            if (entry.getKey().equals("main")) {
                if ("true".equals(isInsert)) {
                    continue;
                }
                cs = ct;//当前主表对象
            } else {
                cs = this.fcUtils.getTablesBytableId((String) tableattr.get("dbid"));
            }
            //根据表ID获取主键
            String pk = this.dbUtils.getPk(cs.getId());
            //将原有带的参数在此进行转换
            if (tableattr.containsKey("paralist")) {
                // isInsert is put into pageParam before the parameters are parsed, so the paralist
                // can tell a new form from an edit. The lookup runs on the table's own data
                // source, and the first row found is used.
                String paraString = (String) tableattr.get("paralist");
                List<Map<String, Object>> paralist = JsonHelper.getInstance().readValue(paraString, List.class);
                pageParam.put("isInsert", isInsert);//用于判断是在新增页面还是修改页面
                Map parameter = EformCommonUtils.parseParameter(paralist, pageParam);
                Dbs.setDbType(cs.getDataSourceId());
                List<Map<String, Object>> selectList = this.selectList(cs.getTableName(), parameter);//按参数查询数据
                Dbs.clear();
                if (null != selectList && selectList.size() > 0) {//如果存在则赋值
                    entity = selectList.get(0);
                    if (entry.getKey().equals("main")) {//主表
                        entity = this.getUserDeptResult(entity, cs.getId(), eformTabForm.getId(), entry.getKey());
                        // A main row found by parameters replaces the returned id, so the caller
                        // edits that row.
                        id = (String) entity.get(pk);
                        tempForNow.putAll(entity);
                    } else {//子表
                        Map<String, Object> new_map = new HashMap<>();
                        entity = this.getUserDeptResult(entity, cs.getId(), eformTabForm.getId(), entry.getKey());
                        // Child-table keys get a suffix so they cannot clash with main-table keys
                        // in the flat map. For example, column NAME of entry "t2" becomes
                        // "NAME-db-t2".
                        for (String key : entity.keySet()) {//子表转换挂表名标识
                            new_map.put(key + "-db-" + entry.getKey(), entity.get(key));
                        }
                        tempForNow.putAll(new_map);
                    }
                } else {
                    entity = null;
                }
            } else {
                Dbs.setDbType(cs.getDataSourceId());
                // Without a paralist, every table, child tables included, is read by the same id
                // under its own key column.
                entity = this.getByPK(cs.getTableName(), id, pk);
                Dbs.clear();
                entity = this.getUserDeptResult(entity, cs.getId(), eformTabForm.getId(), entry.getKey());
                if (entity != null && !entity.isEmpty()) {
                    tempForNow.putAll(entity);
                }
            }
            // temp collects all tables. pageParam receives each table's converted row under its
            // entry key and a merged "formData" map, so later entries' paralists can use earlier
            // results.
            temp.putAll(tempForNow);//主子数据结构不需要拆分
            pageParam.put(entry.getKey(), entity);

            if (pageParam.containsKey("formData")) {
                Map map = (Map) pageParam.get("formData");
                map.putAll(tempForNow);
            } else {
                pageParam.put("formData", tempForNow);
            }
            //将参数加入idMap中(主表与子表的主数据结构主键ID参数一致，直接赋值即可)
            if (entity != null && !entity.isEmpty()) {
                // Remembers each table's key value. forSaveForm uses idMap to update the same rows
                // that were loaded here.
                idMap.put(entry.getKey(), (String) entity.get(pk));
            }
        }
        return id;
    }

    /**
     * 获取组织，部门，人员，群组，角色，职位名称 以及原始数据
     */
    @Override
    public Map<String, Object> getUserDeptResultBySubTable(Map<String, Object> temp, List<Map<String, String>> colList, Map pageParams) throws IOException {
        Map<String, Object> result = new HashMap<>();
        if (temp != null) {
            for (Map<String, String> item : colList) {
                // For org, dept and user columns, the stored value is split on ";". Each id is
                // looked up and the names are joined with ",", so "a;b" becomes "NameA,NameB"
                // under colName+"Name" and the raw ids stay under colName. Org and dept names use
                // the session language. A missing value gives "" for both keys.
                if ("org".equals(item.get("elementType"))) {
                    String orgStr = "";
                    String orgIds = null;
                    Object obj = temp.get(item.get("colName"));
                    if (obj instanceof Clob) {
                        orgIds = EformCommonUtils.ClobToString((Clob) obj);
                    } else {
                        orgIds = (String) temp.get(item.get("colName"));
                    }
                    if (orgIds != null) {
                        String s[] = orgIds.split(";");
                        for (int i = 0; i < s.length; i++) {
                            orgStr += this.sysOrgAPI.getSysOrgNameBySysOrgId(s[i], SessionHelper.getCurrentLanguageCode()) + ",";
                        }
                    }
                    result.put(item.get("colName") + "Name", orgStr.length() > 1 ? orgStr.substring(0, orgStr.length() - 1) : "");
                    result.put(item.get("colName"), orgIds != null ? orgIds:"");
                } else if ("dept".equals(item.get("elementType"))) {
                    String deptStr = "";
                    String deptIds = null;
                    Object obj = temp.get(item.get("colName"));
                    if (obj instanceof Clob) {
                        deptIds = EformCommonUtils.ClobToString((Clob) obj);
                    } else {
                        deptIds = (String) temp.get(item.get("colName"));
                    }
                    if (deptIds != null) {
                        String s[] = deptIds.split(";");
                        for (int i = 0; i < s.length; i++) {
                            deptStr += this.sysDeptAPI.getSysDeptNameBySysDeptId(s[i], SessionHelper.getCurrentLanguageCode()) + ",";
                        }
                    }
                    result.put(item.get("colName") + "Name", deptStr.length() > 1 ? deptStr.substring(0, deptStr.length() - 1) : "");
                    result.put(item.get("colName"), deptIds != null ? deptIds : "");
                } else if ("user".equals(item.get("elementType"))) {
                    String userStr = "";
                    String userIds = null;
                    Object obj = temp.get(item.get("colName"));
                    if (obj instanceof Clob) {
                        userIds = EformCommonUtils.ClobToString((Clob) obj);
                    } else {
                        userIds = (String) temp.get(item.get("colName"));
                    }
                    if (userIds != null) {
                        String s[] = userIds.split(";");
                        for (int i = 0; i < s.length; i++) {
                            userStr += this.sysUserAPI.getSysUserNameById(s[i]) + ",";
                        }
                    }
                    result.put(item.get("colName") + "Name", userStr.length() > 1 ? userStr.substring(0, userStr.length() - 1) : "");
                    result.put(item.get("colName"), userIds != null ? userIds : "");
                } else if ("group".equals(item.get("elementType"))) {
                    String groupStr = "";
                    String groupIds = null;
                    Object obj = temp.get(item.get("colName"));
                    if (obj instanceof Clob) {
                        groupIds = EformCommonUtils.ClobToString((Clob) obj);
                    } else {
                        groupIds = (String) temp.get(item.get("colName"));
                    }
                    if (groupIds != null) {
                        String s[] = null;
                        // Group, role and position values are split on "," when one is present,
                        // and on ";" otherwise. Group and position names are always requested for
                        // "zh_CN".
                        if (groupIds.contains(",")) {
                            s = groupIds.split(",");
                        } else {
                            s = groupIds.split(";");
                        }
                        for (int i = 0; i < s.length; i++) {
                            groupStr += this.sysGroupAPI.getSysGroupNameBySysGroupId(s[i], "zh_CN") + ",";
                        }
                    }
                    result.put(item.get("colName") + "Name", groupStr.length() > 1 ? groupStr.substring(0, groupStr.length() - 1) : "");
                    result.put(item.get("colName"), groupIds != null ? groupIds : "");
                } else if ("role".equals(item.get("elementType"))) {
                    String roleStr = "";
                    String roleIds = null;
                    Object obj = temp.get(item.get("colName"));
                    if (obj instanceof Clob) {
                        roleIds = EformCommonUtils.ClobToString((Clob) obj);
                    } else {
                        roleIds = (String) temp.get(item.get("colName"));
                    }
                    if (roleIds != null) {
                        String s[] = null;
                        if (roleIds.contains(",")) {
                            s = roleIds.split(",");
                        } else {
                            s = roleIds.split(";");
                        }
                        for (int i = 0; i < s.length; i++) {
                            // Role names come from getRoleName() on the object returned by
                            // getSysRoleById.
                            roleStr += this.sysRoleAPI.getSysRoleById(s[i]).getRoleName() + ",";
                        }
                    }
                    result.put(item.get("colName") + "Name", roleStr.length() > 1 ? roleStr.substring(0, roleStr.length() - 1) : "");
                    result.put(item.get("colName"), roleIds != null ? roleIds : "");
                } else if ("position".equals(item.get("elementType"))) {
                    String positionStr = "";
                    String positionIds = null;
                    Object obj = temp.get(item.get("colName"));
                    if (obj instanceof Clob) {
                        positionIds = EformCommonUtils.ClobToString((Clob) obj);
                    } else {
                        positionIds = (String) temp.get(item.get("colName"));
                    }
                    if (positionIds != null) {
                        String s[] = null;
                        if (positionIds.contains(",")) {
                            s = positionIds.split(",");
                        } else {
                            s = positionIds.split(";");
                        }
                        for (int i = 0; i < s.length; i++) {
                            positionStr += this.sysPositionAPI.getSysPositionNameBySysPositionId(s[i], "zh_CN") + ",";
                        }
                    }
                    result.put(item.get("colName") + "Name", positionStr.length() > 1 ? positionStr.substring(0, positionStr.length() - 1) : "");
                    result.put(item.get("colName"), positionIds != null ? positionIds : "");
                } else {
                    // Columns of any other element type are copied unchanged, CLOBs included.
                    result.put(item.get("colName"), temp.get(item.get("colName")));
                }

                // A configured transform class receives the result built so far and its return
                // value replaces it. This runs after each column that names a class, so later
                // columns see earlier transforms. Failures are logged and the untransformed result
                // is kept.
                if (org.apache.commons.lang3.StringUtils.isNotEmpty(item.get("userdefinedclass"))) {
                    try {
                        Class<?> printClass = Class.forName(item.get("userdefinedclass"));
                        if (!EformDatatableColTransform.class.isAssignableFrom(printClass)) {
                            throw new RuntimeException("【" + item.get("userdefinedclass") + "】没有继承【EformDatatableColTransform】");
                        }
                        Method printMethod = printClass.getMethod("transform", Map.class);
                        result = (Map<String, Object>) printMethod.invoke(printClass.newInstance(), result);
                    } catch (Exception e) {
                        e.printStackTrace();
                        logger.error("虚拟列转换类出错" + e.getMessage(), e);
                    }
                }
            }
        }
        return result;
    }

    /**
     * 获取组织，部门，人员，群组，角色，职位名称 以及原始数据
     */
    @Override
    public Map<String, Object> getUserDeptResult(Map<String, Object> temp, String tableId, String tabFormId, String layoutTableId) throws Exception {
        Map<String, Object> result = new HashMap<>();
        // A null row gives an empty map. Only columns listed for this tab form, table and layout
        // reach the result, and the branches are tried in order, so the dom type wins over the
        // column type.
        if (temp != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            List<EformDomAttr> colAttrs = this.fcUtils.getColAttrByTabFormId(tabFormId, tableId, layoutTableId);
            for (EformDomAttr item : colAttrs) {
                if ("org-box".equals(item.getDomType())) {
                    String orgStr = "";
                    String orgIds = null;
                    Object obj = temp.get(item.getColName());
                    if (obj instanceof Clob) {
                        orgIds = EformCommonUtils.ClobToString((Clob) obj);
                    } else {
                        orgIds = (String) temp.get(item.getColName());
                    }
                    if (orgIds != null) {
                        String s[] = orgIds.split(";");
                        for (int i = 0; i < s.length; i++) {
                            orgStr += this.sysOrgAPI.getSysOrgNameBySysOrgId(s[i], SessionHelper.getCurrentLanguageCode()) + ",";
                        }
                    }
                    // A configured redundant column receives the joined names; otherwise they go
                    // under colName+"Name". The raw ids stay under the column itself, and a
                    // missing value gives "".
                    if (item.getRedundanceColName() != null && !"".equals(item.getRedundanceColName())) {
                        result.put(item.getRedundanceColName(), orgStr.length() > 1 ? orgStr.substring(0, orgStr.length() - 1) : "");
                    } else {
                        result.put(item.getColName() + "Name", orgStr.length() > 1 ? orgStr.substring(0, orgStr.length() - 1) : "");
                    }
                    result.put(item.getColName(), orgIds != null ? orgIds : "");
                } else if ("dept-box".equals(item.getDomType())) {
                    String deptStr = "";
                    String deptIds = null;
                    Object obj = temp.get(item.getColName());
                    if (obj instanceof Clob) {
                        deptIds = EformCommonUtils.ClobToString((Clob) obj);
                    } else {
                        deptIds = (String) temp.get(item.getColName());
                    }
                    if (deptIds != null) {
                        String s[] = deptIds.split(";");
                        for (int i = 0; i < s.length; i++) {
                            deptStr += this.sysDeptAPI.getSysDeptNameBySysDeptId(s[i], SessionHelper.getCurrentLanguageCode()) + ",";
                        }
                    }
                    if (item.getRedundanceColName() != null && !"".equals(item.getRedundanceColName())) {
                        result.put(item.getRedundanceColName(), deptStr.length() > 1 ? deptStr.substring(0, deptStr.length() - 1) : "");
                    } else {
                        result.put(item.getColName() + "Name", deptStr.length() > 1 ? deptStr.substring(0, deptStr.length() - 1) : "");
                    }
                    result.put(item.getColName(), deptIds != null ? deptIds : "");
                } else if ("user-box".equals(item.getDomType())) {
                    String userStr = "";
                    String userIds = null;
                    Object obj = temp.get(item.getColName());
                    if (obj instanceof Clob) {
                        userIds = EformCommonUtils.ClobToString((Clob) obj);
                    } else {
                        userIds = (String) temp.get(item.getColName());
                    }
                    if (userIds != null) {
                        String s[] = userIds.split(";");
                        for (int i = 0; i < s.length; i++) {
                            userStr += this.sysUserAPI.getSysUserNameById(s[i]) + ",";
                        }
                    }
                    if (item.getRedundanceColName() != null && !"".equals(item.getRedundanceColName())) {
                        result.put(item.getRedundanceColName(), userStr.length() > 1 ? userStr.substring(0, userStr.length() - 1) : "");
                    } else {
                        result.put(item.getColName() + "Name", userStr.length() > 1 ? userStr.substring(0, userStr.length() - 1) : "");
                    }
                    result.put(item.getColName(), userIds != null ? userIds : "");
                } else if ("group-box".equals(item.getDomType())) {
                    String groupStr = "";
                    String groupIds = null;
                    Object obj = temp.get(item.getColName());
                    if (obj instanceof Clob) {
                        groupIds = EformCommonUtils.ClobToString((Clob) obj);
                    } else {
                        groupIds = (String) temp.get(item.getColName());
                    }
                    if (groupIds != null) {
                        String s[] = null;
                        if (groupIds.contains(",")) {
                            s = groupIds.split(",");
                        } else {
                            s = groupIds.split(";");
                        }
                        for (int i = 0; i < s.length; i++) {
                            groupStr += this.sysGroupAPI.getSysGroupNameBySysGroupId(s[i], "zh_CN") + ",";
                        }
                    }
                    if (item.getRedundanceColName() != null && !"".equals(item.getRedundanceColName())) {
                        result.put(item.getRedundanceColName(), groupStr.length() > 1 ? groupStr.substring(0, groupStr.length() - 1) : "");
                    } else {
                        result.put(item.getColName() + "Name", groupStr.length() > 1 ? groupStr.substring(0, groupStr.length() - 1) : "");
                    }
                    result.put(item.getColName(), groupIds != null ? groupIds : "");
                } else if ("role-box".equals(item.getDomType())) {
                    String roleStr = "";
                    String roleIds = null;
                    Object obj = temp.get(item.getColName());
                    if (obj instanceof Clob) {
                        roleIds = EformCommonUtils.ClobToString((Clob) obj);
                    } else {
                        roleIds = (String) temp.get(item.getColName());
                    }
                    if (roleIds != null) {
                        String s[] = null;
                        if (roleIds.contains(",")) {
                            s = roleIds.split(",");
                        } else {
                            s = roleIds.split(";");
                        }
                        for (int i = 0; i < s.length; i++) {
                            roleStr += this.sysRoleAPI.getSysRoleNameById(s[i]) + ",";
                        }
                    }
                    if (item.getRedundanceColName() != null && !"".equals(item.getRedundanceColName())) {
                        result.put(item.getRedundanceColName(), roleStr.length() > 1 ? roleStr.substring(0, roleStr.length() - 1) : "");
                    } else {
                        result.put(item.getColName() + "Name", roleStr.length() > 1 ? roleStr.substring(0, roleStr.length() - 1) : "");
                    }
                    result.put(item.getColName(), roleIds != null ? roleIds : "");
                } else if ("position-box".equals(item.getDomType())) {
                    String positionStr = "";
                    String positionIds = null;
                    Object obj = temp.get(item.getColName());
                    if (obj instanceof Clob) {
                        positionIds = EformCommonUtils.ClobToString((Clob) obj);
                    } else {
                        positionIds = (String) temp.get(item.getColName());
                    }
                    if (positionIds != null) {
                        String s[] = null;
                        if (positionIds.contains(",")) {
                            s = positionIds.split(",");
                        } else {
                            s = positionIds.split(";");
                        }
                        for (int i = 0; i < s.length; i++) {
                            positionStr += this.sysPositionAPI.getSysPositionNameBySysPositionId(s[i], "zh_CN") + ",";
                        }
                    }
                    if (item.getRedundanceColName() != null && !"".equals(item.getRedundanceColName())) {
                        result.put(item.getRedundanceColName(), positionStr.length() > 1 ? positionStr.substring(0, positionStr.length() - 1) : "");
                    } else {
                        result.put(item.getColName() + "Name", positionStr.length() > 1 ? positionStr.substring(0, positionStr.length() - 1) : "");
                    }
                    result.put(item.getColName(), positionIds != null ? positionIds : "");
                } else if ("url-box".equals(item.getDomType())) {
                    String customStr = "";
                    String customIds = null;
                    Object obj = temp.get(item.getColName());
                    if (obj instanceof Clob) {
                        customIds = EformCommonUtils.ClobToString((Clob) obj);
                    } else {
                        customIds = (String) temp.get(item.getColName());
                    }
                    if (customIds != null) {
                        /**用户自定义**/
                        String apiurl = item.getUserdefinedclass();
                        // url-box values go through the TransferColInterface class named in
                        // userdefinedclass. Without one, the raw value doubles as its display
                        // name. A null value puts neither key.
                        if (!StringUtils.isEmpty(apiurl)) {
                            TransferColInterface eventTrans = EformCommonUtils.instancetrans(apiurl);
                            customStr = eventTrans.transfer(customIds);
                            result.put(item.getColName() + "Name", customStr.length() > 0 ? customStr.substring(0, customStr.length()) : "");
                        } else {
                            result.put(item.getColName() + "Name", customIds);
                        }
                        result.put(item.getColName(), customIds);

                    }
                } else if ("DATE".equals(item.getColType()) && item.getAttribute03().equals("1")) {
                    if (temp.get(item.getColName()) != null) {
                        result.put(item.getColName(), sdf1.format(temp.get(item.getColName())));
                    }
                } else if ("DATE".equals(item.getColType()) && item.getAttribute03().equals("2")) {
                    if (temp.get(item.getColName()) != null) {
                        result.put(item.getColName(), sdf.format(temp.get(item.getColName())));
                    }
                } else if ("checkbox".equals(item.getElementType())) {
                    if (temp.get(item.getColName()) != null) {
                        // Checkbox values become a String array split on ",", which the form can
                        // bind to several boxes.
                        result.put(item.getColName(), ((String) temp.get(item.getColName())).split(","));
                    }
                } else if ("BLOB".equals(item.getColType())) {
                    // BLOB columns are removed from the source row and not copied, so binary
                    // content never reaches the form data.
                    temp.remove(item.getColName());
                } else if ("CREATED_BY".equals(item.getColName())||"LAST_UPDATED_BY".equals(item.getColName())) {
                    String userStr = "";
                    String obj = (String) temp.get(item.getColName());
                    // The creator and last-updater ids are replaced by the user's name, or "" when
                    // the lookup returns null.
                    userStr = this.sysUserAPI.getSysUserNameById(obj);
                    result.put(item.getColName(), userStr != null ? userStr : "");
                } else {
                    if ("CLOB".equals(item.getColType()) && temp.get(item.getColName()) instanceof Clob) {
                        result.put(item.getColName(), EformCommonUtils.ClobToString((Clob) temp.get(item.getColName())));

                    } else {
                        result.put(item.getColName(), temp.get(item.getColName()));
                    }

                }
            }
        }
        return result;
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRED)
    public String importDbXml(String dbTableTypeId, List fileXml, String type) {
        // fileXml must hold the DbTable at index 0, its column list at 1 and its index list at 2.
        // An empty dbType defaults to "1", and only type "1" gets physical DDL. Any type other
        // than "insert" or "update" changes no metadata.
        DbTable dbTable = (DbTable) fileXml.get(0);
        dbTable.setTableType(dbTableTypeId);
        boolean isTable = true;// 是否要建立物理表
        if (org.apache.commons.lang3.StringUtils.isEmpty(dbTable.getDbType())) {
            dbTable.setDbType("1");
        }
        if (!"1".equals(dbTable.getDbType())) {
            isTable = false;
        }
        if (type.equals("insert")) {
            this.dbUtils.insertDbTable(dbTable);
        }
        if (type.equals("update")) {
            this.dbUtils.updateDbTable(dbTable);
        }
        List<DbTableColDTO> dbTableColDTOMapList = (List<DbTableColDTO>) fileXml.get(1);
        for (DbTableColDTO dbTableColDTO : dbTableColDTOMapList) {
            if (type.equals("insert")) {
                this.dbUtils.insertColunms(dbTableColDTO);
            }
            if (type.equals("update")) {
                // On update, a column is matched by id. A known column keeps its stored version
                // and is altered in place. An unknown column is inserted and added to the physical
                // table.
                DbTableColDTO oldDbTableCol = this.dbUtils.getColunmsById(dbTableColDTO.getId());
                if (oldDbTableCol == null) {
                    this.dbUtils.insertColunms(dbTableColDTO);
                    if (isTable) {
                        this.dbExcutorUtil.addTableColumn(dbTable.getTableName(), dbTableColDTO);
                    }
                } else {
                    dbTableColDTO.setVersion(oldDbTableCol.getVersion());
                    this.dbUtils.updateColunms(dbTableColDTO);
                    if (isTable) {
                        this.dbExcutorUtil.updateTableColumn(dbTable.getTableName(), oldDbTableCol, dbTableColDTO);
                    }
                }
            }
        }
        List<DbTableIndexDTO> dbTableIndexDTOMapList = (List<DbTableIndexDTO>) fileXml.get(2);
        for (DbTableIndexDTO dbTableIndexDTO : dbTableIndexDTOMapList) {
            if (type.equals("insert")) {
                this.dbUtils.insertDbTableIndex(dbTableIndexDTO);
            }
            if (type.equals("update")) {
                DbTableIndexDTO oldDbTableIndex = this.dbUtils.getIndexById(dbTableIndexDTO.getId());
                if (oldDbTableIndex == null) {
                    this.dbUtils.insertDbTableIndex(dbTableIndexDTO);
                    if (isTable) {
                        String indexType = dbTableIndexDTO.getIndexType();
                        // The index type "Normal" is passed as an empty string, so createIndex
                        // builds a plain index. Any other type is passed through.
                        if (indexType.equals("Normal")) {
                            indexType = "";
                        }
                        this.dbExcutorUtil.createIndex(dbTableIndexDTO.getIndexName(), dbTable.getTableName(),
                                dbTableIndexDTO.getIndexCol(), indexType);
                    }
                } else {
                    dbTableIndexDTO.setVersion(oldDbTableIndex.getVersion());
                    this.dbUtils.updateDbTableIndex(dbTableIndexDTO);
                    if (isTable) {
                        // Existing indexes are dropped and recreated under the imported name, so
                        // definition changes take effect.
                        this.dbExcutorUtil.dropIndex(dbTableIndexDTO.getIndexName());
                        String indexType = dbTableIndexDTO.getIndexType();
                        if (indexType.equals("Normal")) {
                            indexType = "";
                        }
                        this.dbExcutorUtil.createIndex(dbTableIndexDTO.getIndexName(), dbTable.getTableName(),
                                dbTableIndexDTO.getIndexCol(), indexType);
                    }
                }
            }
        }
        // On insert, the physical table is created only when tableIsCreated is "Y", after all
        // metadata rows. If any index step fails, the new table is dropped and a DaoException
        // carries the message.
        if (type.equals("insert") && dbTable.getTableIsCreated().equals("Y") && isTable) {
            this.dbExcutorUtil.createDbTable(dbTable.getTableName(), dbTableColDTOMapList);
            try {
                for (DbTableIndexDTO index : dbTableIndexDTOMapList) {
                    this.dbExcutorUtil.dropIndex(index.getIndexName());
                    String indexType = index.getIndexType();
                    if (indexType.equals("Normal")) {
                        indexType = "";
                    }
                    this.dbExcutorUtil.createIndex(index.getIndexName(), dbTable.getTableName(), index.getIndexCol(), indexType);
                }
            } catch (Exception e) {
                this.dbExcutorUtil.dropTable(dbTable.getTableName());
                throw new DaoException(e.getMessage());
            }
        }
        return "OK";
    }

    @Override
    public String importDbXmlNew(String dbTableTypeId, List fileXml, String type, String tableName, String tableComments) {
        DbTable dbTable = (DbTable) fileXml.get(0);
        dbTable.setTableType(dbTableTypeId);
        // Unlike importDbXml, insert gives the table, each column and each index a fresh id and
        // uses the caller's name and comments. The same export can therefore be imported again as
        // a separate table. This method carries no @Transactional of its own.
        String dbId = ComUtil.getId();
        boolean isTable = true;// 是否要建立物理表
        if (org.apache.commons.lang3.StringUtils.isEmpty(dbTable.getDbType())) {
            dbTable.setDbType("1");
        }
        if (!"1".equals(dbTable.getDbType())) {
            isTable = false;
        }
        if (type.equals("insert")) {
            dbTable.setTableName(tableName);
            dbTable.setTableComments(tableComments);
            dbTable.setId(dbId);
            this.dbUtils.insertDbTable(dbTable);
        }
        if (type.equals("update")) {
            this.dbUtils.updateDbTable(dbTable);
        }
        List<DbTableColDTO> dbTableColDTOMapList = (List<DbTableColDTO>) fileXml.get(1);
        for (DbTableColDTO dbTableColDTO : dbTableColDTOMapList) {
            if (type.equals("insert")) {
                String colId = ComUtil.getId();
                dbTableColDTO.setId(colId);
                dbTableColDTO.setTableId(dbId);
                this.dbUtils.insertColunms(dbTableColDTO);
            }
            if (type.equals("update")) {
                DbTableColDTO oldDbTableCol = this.dbUtils.getColunmsById(dbTableColDTO.getId());
                if (oldDbTableCol == null) {
                    this.dbUtils.insertColunms(dbTableColDTO);
                    if (isTable) {
                        this.dbExcutorUtil.addTableColumn(dbTable.getTableName(), dbTableColDTO);
                    }
                } else {
                    dbTableColDTO.setVersion(oldDbTableCol.getVersion());
                    this.dbUtils.updateColunms(dbTableColDTO);
                    if (isTable) {
                        this.dbExcutorUtil.updateTableColumn(dbTable.getTableName(), oldDbTableCol, dbTableColDTO);
                    }
                }
            }
        }
        List<DbTableIndexDTO> dbTableIndexDTOMapList = (List<DbTableIndexDTO>) fileXml.get(2);
        for (DbTableIndexDTO dbTableIndexDTO : dbTableIndexDTOMapList) {
            if (type.equals("insert")) {
                String indexId = ComUtil.getId();
                dbTableIndexDTO.setId(indexId);
                dbTableIndexDTO.setTableId(dbId);
                this.dbUtils.insertDbTableIndex(dbTableIndexDTO);
            }
            if (type.equals("update")) {
                DbTableIndexDTO oldDbTableIndex = this.dbUtils.getIndexById(dbTableIndexDTO.getId());
                if (oldDbTableIndex == null) {
                    this.dbUtils.insertDbTableIndex(dbTableIndexDTO);
                    if (isTable) {
                        String indexType = dbTableIndexDTO.getIndexType();
                        if (indexType.equals("Normal")) {
                            indexType = "";
                        }
                        this.dbExcutorUtil.createIndex(dbTableIndexDTO.getIndexName(), dbTable.getTableName(),
                                dbTableIndexDTO.getIndexCol(), indexType);
                    }
                } else {
                    dbTableIndexDTO.setVersion(oldDbTableIndex.getVersion());
                    this.dbUtils.updateDbTableIndex(dbTableIndexDTO);
                    if (isTable) {
                        this.dbExcutorUtil.dropIndex(dbTableIndexDTO.getIndexName());
                        String indexType = dbTableIndexDTO.getIndexType();
                        if (indexType.equals("Normal")) {
                            indexType = "";
                        }
                        this.dbExcutorUtil.createIndex(dbTableIndexDTO.getIndexName(), dbTable.getTableName(),
                                dbTableIndexDTO.getIndexCol(), indexType);
                    }
                }
            }
        }
        if (type.equals("insert") && dbTable.getTableIsCreated().equals("Y") && isTable) {
            this.dbExcutorUtil.createDbTable(dbTable.getTableName(), dbTableColDTOMapList);
            // Indexes are created without a prior drop, and a failure here leaves the new table in
            // place.
            for (DbTableIndexDTO index : dbTableIndexDTOMapList) {
                String indexType = index.getIndexType();
                if (indexType.equals("Normal")) {
                    indexType = "";
                }
                this.dbExcutorUtil.createIndex(index.getIndexName(), dbTable.getTableName(), index.getIndexCol(), indexType);
            }
        }
        return "OK";
    }

    @Override
    public String reImportDbXml(String dbTableTypeId, List fileXml) throws Exception {
        DbTable dbTable = (DbTable) fileXml.get(0);
        boolean isTable = true;// 是否要建立物理表
        if (org.apache.commons.lang3.StringUtils.isEmpty(dbTable.getDbType())) {
            dbTable.setDbType("1");
        }
        if (!"1".equals(dbTable.getDbType())) {
            isTable = false;
        }
        // Always updates and never creates the table. Metadata for columns and indexes is matched
        // by id, and only compatible definitions are changed.
        this.dbUtils.updateDbTable(dbTable);
        List<DbTableColDTO> dbTableColDTOMapList = (List<DbTableColDTO>) fileXml.get(1);
        List<DbTableColDTO> newColMapList = new ArrayList<DbTableColDTO>();
        for (DbTableColDTO dbTableColDTO : dbTableColDTOMapList) {
            DbTableColDTO oldDbTableCol = this.dbUtils.getColunmsById(dbTableColDTO.getId());
            // A known column is updated only when its name and type are unchanged. Columns whose
            // name or type differ are skipped without any message.
            if (oldDbTableCol == null) {
                newColMapList.add(dbTableColDTO);
            } else if (oldDbTableCol.getColName().equals(dbTableColDTO.getColName())
                    && oldDbTableCol.getColType().equals(dbTableColDTO.getColType())) {
                dbTableColDTO.setVersion(oldDbTableCol.getVersion());
                this.dbUtils.updateColunms(dbTableColDTO);
                if (isTable) {
                    this.dbExcutorUtil.updateTableColumn(dbTable.getTableName(), oldDbTableCol, dbTableColDTO);
                }
            }
        }
        // A column with an unknown id is added only if no existing column of the table has the
        // same name. For example, an imported TITLE with a new id is ignored when TITLE already
        // exists.
        if (newColMapList.size() > 0) {// 处理新列，可能新的列已经相同了
            List<DbTableColDTO> oldCols = this.dbUtils.getColunmsByTableId(dbTable.getId());
            for (DbTableColDTO dbTableColDTO : newColMapList) {
                boolean isNew = true;
                for (DbTableColDTO oldCol : oldCols) {
                    if (oldCol.getColName().equals(dbTableColDTO.getColName())) {
                        isNew = false;
                    }
                }
                if (isNew) { // 完全不存在才加入
                    dbTableColDTO.setTableId(dbTable.getId());
                    this.dbUtils.insertColunms(dbTableColDTO);
                    if (isTable) {
                        this.dbExcutorUtil.addTableColumn(dbTable.getTableName(), dbTableColDTO);
                    }
                }
            }
        }
        List<DbTableIndexDTO> dbTableIndexDTOMapList = (List<DbTableIndexDTO>) fileXml.get(2);
        for (DbTableIndexDTO dbTableIndexDTO : dbTableIndexDTOMapList) {
            DbTableIndexDTO oldDbTableIndex = this.dbUtils.getIndexById(dbTableIndexDTO.getId());
            if (oldDbTableIndex == null) {
                // Unknown indexes on the ID column, compared in upper case, are never added. Other
                // unknown ones are skipped when the table named by the imported index's tableId
                // already has an index on the same column.
                if (!"ID".equals(dbTableIndexDTO.getIndexCol().toUpperCase())) {
                    List<DbTableIndexDTO> nameDbTableIndexList = this.dbUtils.getIndexByTableId(dbTableIndexDTO.getTableId());
                    Boolean isNew = true;
                    for (DbTableIndexDTO nameDbTableIndex : nameDbTableIndexList) {
                        if (nameDbTableIndex.getIndexCol().equals(dbTableIndexDTO.getIndexCol())) {
                            isNew = false;
                        }
                    }
                    if (isNew) {
                        this.dbUtils.insertDbTableIndex(dbTableIndexDTO);
                        if (isTable) {
                            String indexType = dbTableIndexDTO.getIndexType();
                            if (indexType.equals("Normal")) {
                                indexType = "";
                            }
                            this.dbExcutorUtil.createIndex(dbTableIndexDTO.getIndexName(), dbTable.getTableName(),
                                    dbTableIndexDTO.getIndexCol(), indexType);
                        }
                    }
                }
            } else if (oldDbTableIndex.getIndexCol().equals(dbTableIndexDTO.getIndexCol())
                    && oldDbTableIndex.getTableId().equals(dbTableIndexDTO.getTableId())) {
                dbTableIndexDTO.setVersion(oldDbTableIndex.getVersion());
                this.dbUtils.updateDbTableIndex(dbTableIndexDTO);
                if (isTable) {
                    this.dbExcutorUtil.dropIndex(dbTableIndexDTO.getIndexName());
                    String indexType = dbTableIndexDTO.getIndexType();
                    if (indexType.equals("Normal")) {
                        indexType = "";
                    }
                    this.dbExcutorUtil.createIndex(dbTableIndexDTO.getIndexName(), dbTable.getTableName(),
                            dbTableIndexDTO.getIndexCol(), indexType);
                }
            }
        }
        return "OK";
    }
}

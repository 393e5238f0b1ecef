/*
 * Copies a saved form record's manager and department into a new row of a member table once the
 * platform has processed the save. The platform calls beforeEvent and afterEvent around that
 * processing. beforeEvent does nothing. afterEvent reads three fields from the new entity and
 * builds a TableData of typed columns. It hands that TableData to BpmsClientControlUtils for a
 * single insert.
 */
package ixrano.platform6.eform.tutorial;

import ixrano.platform6.api.sysuser.SysUserAPI;
import ixrano.platform6.commons.utils.ComUtil;
import ixrano.platform6.core.properties.PlatformConstant;
import ixrano.platform6.core.spring.SpringFactory;
import ixrano.platform6.eform.EformConstant;
import ixrano.platform6.eform.service.EformHandlerEvent;
import ixrano.platform6.eformbpms.dto.TableColData;
import ixrano.platform6.eformbpms.dto.TableData;
import ixrano.platform6.eformbpms.utils.EformCommonUtils;
import ixrano.platform6.eformclient.utils.BpmsClientControlUtils;

import java.sql.Clob;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * EventEform实现类
 * eform组件事件处理类
 */
public class EventEformTutorial  implements EformHandlerEvent {
    /** 实例化日志对象 */
    private static Logger logger = LoggerFactory.getLogger(EventEformTutorial.class);

    /**
     * Left empty on purpose, so the record reaches the save unchanged.
     */
    @Override
    public void beforeEvent(Map<String, Object> oldEntity, Map<String, Object> newEntity) {
    }

    /**
     * Runs only when newEntity is non-null and has a PRO_MANAGER key; otherwise it returns without
     * writing anything.
     */
    @Override
    public void afterEvent(Map<String, Object> oldEntity, Map<String, Object> newEntity) {
        // 当newEntity含PRO_MANAGER时，给DYN_PRO_MEMBER插入一条记录
        if (newEntity != null) {
            // The condition checks that the key is present, not that its value is non-null. A
            // value that is not a Clob makes the cast below throw a ClassCastException.
            if (newEntity.containsKey("PRO_MANAGER")) {
                // 获取字段值
                String proManager = EformCommonUtils.ClobToString((Clob) newEntity.get("PRO_MANAGER"));
                // PRO_DEPT is read without a key check, so a missing key reaches ClobToString as
                // null.
                String proDept = EformCommonUtils.ClobToString((Clob) newEntity.get("PRO_DEPT"));
                // The parent record's ID must be a String, or the cast throws.
                String proId = (String) newEntity.get("ID");

                // Both beans are looked up from Spring on each call rather than injected.
                BpmsClientControlUtils bccu = SpringFactory.getBean(BpmsClientControlUtils.class);
                SysUserAPI sysUserAPI = SpringFactory.getBean(SysUserAPI.class);
                List<TableColData> tableColDataList = new ArrayList<>();
                TableData td = new TableData();
                td.setTableName("DYN_PRO_MEMBER");
                td.setDataSourceId("dataSource");

                // FK_SUB_COL_ID stores the parent ID, which ties the new member row to the saved
                // record.
                TableColData colFID = new TableColData();
                colFID.setColJdbcType(EformConstant.ColJdbcTypeEnum.VARCHAR);
                colFID.setColName("FK_SUB_COL_ID");
                colFID.setColValue(proId);
                tableColDataList.add(colFID);
                TableColData colID = new TableColData();
                colID.setColJdbcType(EformConstant.ColJdbcTypeEnum.VARCHAR);
                colID.setColName("ID");
                // ComUtil.getId supplies a fresh primary key, so each event inserts a new row and
                // never overwrites an existing one.
                colID.setColValue(ComUtil.getId());
                tableColDataList.add(colID);
                TableColData colManager = new TableColData();
                // The manager and department go in as CLOB to match the Clob type they were read
                // from.
                colManager.setColJdbcType(EformConstant.ColJdbcTypeEnum.CLOB);
                colManager.setColName("PRO_MANAGER");
                colManager.setColValue(proManager);
                tableColDataList.add(colManager);
                TableColData colDept = new TableColData();
                colDept.setColJdbcType(EformConstant.ColJdbcTypeEnum.CLOB);
                colDept.setColName("PRO_DEPT");
                colDept.setColValue(proDept);
                tableColDataList.add(colDept);

                TableColData colOrg = new TableColData();
                colOrg.setColJdbcType(EformConstant.ColJdbcTypeEnum.VARCHAR);
                colOrg.setColName("ORG_IDENTITY");
                colOrg.setColValue("ORG_ROOT");
                tableColDataList.add(colOrg);

                // This runs after the five columns are in the list so the helper receives them
                // together, and the insert op type is passed along.
                EformCommonUtils.setTableBasePropertiesColData(tableColDataList, PlatformConstant.OpType.insert);
                td.setTableColDataList(tableColDataList);

                // Sends the finished table description for insertion.
                bccu.addData(td);
            }
        }
    }
}

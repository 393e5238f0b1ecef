/*
 * Service layer for demo equipment records. Each public method delegates to DemoEquipDao and adds
 * paging, generated ids, system properties and audit logging through SysLogUtil around the DAO
 * call. Updates and deletes first read the stored record through findById, so the log can compare
 * or keep the before state. Updates then write that stored object after merging the incoming
 * fields into it. Most methods log failures and rethrow them wrapped in a DaoException with an
 * empty message, while the paged search and findById rethrow DaoException unchanged.
 */
package ixrano.platform6.eform.tutorial.demoequip.service;

import ixrano.platform6.commons.utils.ComUtil;
import ixrano.platform6.commons.utils.PojoUtil;
import ixrano.platform6.core.exception.DaoException;
import ixrano.platform6.core.mybatis.pagehelper.Page;
import ixrano.platform6.core.mybatis.pagehelper.PageHelper;
import ixrano.platform6.core.properties.PlatformConstant;
import ixrano.platform6.core.rest.msg.QueryReqBean;
import ixrano.platform6.core.rest.msg.QueryRespBean;
import ixrano.platform6.core.sfn.intercept.SelfDefinedQuery;
import ixrano.platform6.eform.tutorial.demoequip.dao.DemoEquipDao;
import ixrano.platform6.eform.tutorial.demoequip.dto.DemoEquipDTO;
import ixrano.platform6.modules.system.syslog.service.SysLogUtil;

import java.io.Serializable;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DemoEquipService implements Serializable {

    private static final Logger logger = LoggerFactory.getLogger(DemoEquipService.class);
    private static final long serialVersionUID = 1L;

    @Autowired
    private DemoEquipDao dao;

    /**
     * 分页查询
     *
     * @param queryReqBean
     * @return
     */
    public QueryRespBean<DemoEquipDTO> searchDemoEquipByPage(QueryReqBean<DemoEquipDTO> queryReqBean, String sfnConditions) {
        try {
            // Paging is started before the DAO query runs, and the Page the query returns becomes
            // the response result. Only DaoException is caught here; it is logged and rethrown as
            // is.
            PageHelper.startPage(queryReqBean.getPageParameter());
            DemoEquipDTO searchParams = queryReqBean.getSearchParams();
            //根据系统功能节点配置信息解析自定义查询条件
            SelfDefinedQuery sdc = new SelfDefinedQuery(sfnConditions, "t1");
            Page<DemoEquipDTO> dataList = dao.searchDemoEquipByPage(searchParams, sdc.parseSql());
            QueryRespBean<DemoEquipDTO> queryRespBean = new QueryRespBean<>();
            queryRespBean.setResult(dataList);

            return queryRespBean;
        } catch (DaoException e) {
            logger.error("searchDemoEquipByPaging出错：", e);
            throw e;
        }
    }

    public List<DemoEquipDTO> searchDemoEquip(QueryReqBean<DemoEquipDTO> queryReqBean) {
        try {
            // Returns the full unpaged list. Any exception is logged and rethrown as a
            // DaoException with an empty message.
            DemoEquipDTO searchParams = queryReqBean.getSearchParams();
            return dao.searchDemoEquip(searchParams);
        } catch (Exception e) {
            logger.error("searchDemoEquip出错：", e);
            throw new DaoException("", e);
        }
    }

    /**
     * 根据主键查询详细信息
     */
    public DemoEquipDTO queryDemoEquipByPrimaryKey(String id) {
        try {
            DemoEquipDTO dto = dao.findDemoEquipById(id);
            // The loaded record is passed to the query audit log before it is returned.
            SysLogUtil.log4Query(dto);
            return dto;
        } catch (Exception e) {
            logger.error("searchDemoEquip出错：", e);
            throw new DaoException("", e);
        }
    }

    /**
     * 插入信息
     *
     * @param dto
     * @return
     */
    public String insertDemoEquip(DemoEquipDTO dto) {
        try {
            //调用专业生成工具类获取ID，并设置到对象中
            String id = ComUtil.getId();
            dto.setId(id);
            //生成sys_property
            PojoUtil.setSysProperties(dto, PlatformConstant.OpType.insert);
            dao.insertDemoEquip(dto);

            SysLogUtil.log4Insert(dto);
            return id;
        } catch (Exception e) {
            logger.error("insertDemoEquip出错：", e);
            throw new DaoException("", e);
        }
    }

    /**
     * 更新全部
     *
     * @param dto 要更新的对象
     * @return 影响的记录数
     */
    public int updateDemoEquip(DemoEquipDTO dto) throws Exception {

        // The stored record is read first so the audit log gets both the new and old values. After
        // the copy with dto, old is the object written, and zero affected rows raises
        // DaoException. Exceptions here are not caught, unlike in the sensitive variant.
        DemoEquipDTO old = findById(dto.getId());

        SysLogUtil.log4Update(dto, old);

        //生成sys_property
        //如果新复制的对象是有状态对象，直接把已经发生更改的属性设置到新的对象中
        PojoUtil.setSysProperties(dto, PlatformConstant.OpType.update);
        PojoUtil.copyProperties(old, dto, true);

        int ret = dao.updateDemoEquipAll(old);
        if (ret == 0) {
            throw new DaoException("数据失效，请从新更新");
        }
        return ret;
    }

    /**
     * 更新部分
     *
     * @param dto 要更新的对象
     * @return 影响的记录数
     */
    public int updateDemoEquipSensitive(DemoEquipDTO dto) {
        try {
            // Same flow as updateDemoEquip but through the DAO's sensitive update. The zero-count
            // DaoException thrown below is caught by the enclosing catch and rethrown wrapped in a
            // new DaoException.
            DemoEquipDTO old = findById(dto.getId());

            SysLogUtil.log4Update(dto, old);


            //生成sys_property
            //如果新复制的对象是有状态对象，直接把已经发生更改的属性设置到新的对象中
            PojoUtil.setSysProperties(dto, PlatformConstant.OpType.update);
            PojoUtil.copyProperties(old, dto, true);

            int count = dao.updateDemoEquipSensitive(old);
            if (count == 0) {
                throw new DaoException("数据失效，请从新更新");
            }

            return count;
        } catch (Exception e) {
            logger.error("searchDemoBusinessTrip出错：", e);
            throw new DaoException("", e);
        }

    }

    /**
     * 删除一条信息
     *
     * @param id
     */
    public int deleteDemoEquipById(String id) throws Exception {
        // A null or empty id fails before the try block, so it surfaces as a plain Exception
        // rather than a DaoException.
        if (StringUtils.isEmpty(id)) {
            throw new Exception("删除失败！传入的参数主键为null");
        }
        try {
            /**得到删除前的对象，为了写日志使用*/
            DemoEquipDTO old = findById(id);
            // The record is read and logged before the delete, while it still exists. The returned
            // value is the DAO's affected-row count.
            SysLogUtil.log4Delete(old);
            return dao.deleteDemoEquipById(id);

        } catch (Exception e) {
            logger.error("deleteDemoEquip出错：", e);
            throw new DaoException("", e);
        }
    }

    /**
     * 删除多条信息
     *
     * @param ids 主键id
     */
    public int deleteDemoEquipByIds(String ids[]) throws Exception {
        //已删除的数量
        int result = 0;
        //循环遍历批量删除的所以的id
        for (String id : ids) {
            //刪除操作
            deleteDemoEquipById(id);
            //删除数量加1
            result = result + 1;
        }
        // result counts loop iterations, not the row counts that deleteDemoEquipById returns. An
        // exception on any id ends the loop.
        return result;
    }

    /**
     * 根据主键查询
     *
     * @param id 主键
     * @return 详细信息
     */
    private DemoEquipDTO findById(String id) {
        try {
            // Private lookup shared by the update and delete methods; a DaoException is logged and
            // rethrown unchanged.
            return dao.findDemoEquipById(id);
        } catch (DaoException e) {
            logger.error("findDemoEquip出错：", e);
            throw e;
        }
    }

    public String findCodeByValue(String value) {
        // Passes the value straight to the DAO with no logging or exception wrapping.
        return dao.findCodeByValue(value);

    }


}

/*
 * Inserts, deletes and searches EformFlowCopy records through EformFlowCopyDao and writes a system
 * log entry for each insert and delete. Failures in insert and delete are rethrown as DaoException
 * carrying the original message and cause.
 */
package ixrano.platform6.eformclient.service.impl;

import ixrano.platform6.commons.utils.ComUtil;
import ixrano.platform6.commons.utils.PojoUtil;
import ixrano.platform6.core.exception.DaoException;
import ixrano.platform6.core.properties.PlatformConstant;
import ixrano.platform6.eformbpms.dto.EformFlowCopy;
import ixrano.platform6.eformclient.dao.EformFlowCopyDao;
import ixrano.platform6.eformclient.service.EformFlowCopyService;
import ixrano.platform6.modules.system.syslog.service.SysLogUtil;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class EformFlowCopyServiceImpl implements EformFlowCopyService {

    @Autowired
    private EformFlowCopyDao dao;

    @Override
    public String insertEformFlowCopy(EformFlowCopy dto) {

        try {
            String id = dto.getId();
            // An id the caller already set is kept. Only a null or empty id is replaced by
            // ComUtil.getId(), and that id is the value the method returns.
            if (id == null || "".equals(id)) {
                id = ComUtil.getId();
                dto.setId(id);
            }
            // System properties are filled for an insert before the row is written. The log call
            // comes after dao.insert, so a failed insert is never logged.
            PojoUtil.setSysProperties(dto, PlatformConstant.OpType.insert);
            dao.insert(dto);
            SysLogUtil.log4Insert(dto);
            return id;
        } catch (Exception e) {
            throw new DaoException(e.getMessage(), e);
        }
    }

    @Override
    public int deleteEformFlowCopy(String id) throws Exception {
        if (StringUtils.isEmpty(id)) {
            throw new Exception("删除失败！传入的参数主键为null");
        }
        try {
            // The record is loaded and logged before it is removed, because after deleteById it
            // could no longer be read. An empty id is rejected above with a plain Exception, while
            // failures here become DaoException.
            SysLogUtil.log4Delete(findById(id));
            return dao.deleteById(id);
        } catch (Exception e) {
            throw new DaoException(e.getMessage(), e);
        }
    }

    @Override
    public List<EformFlowCopy> selectRestMethodList(EformFlowCopy parm) {
        return dao.search(parm);
    }

    private EformFlowCopy findById(String id) {
        try {
            return dao.findById(id);
        } catch (Exception e) {
            throw new DaoException(e.getMessage(), e);
        }
    }
}

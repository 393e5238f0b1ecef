/*
 * MyBatis mapper for EformFlowCopy records: search by a filled-in entity, find by id, insert,
 * update or delete, with each write returning an affected-row count.
 */
package ixrano.platform6.eformclient.dao;

import ixrano.platform6.core.mybatis.MyBatisRepository;
import ixrano.platform6.eformbpms.dto.EformFlowCopy;

import java.util.List;

@MyBatisRepository
public interface EformFlowCopyDao {

    List<EformFlowCopy> search(EformFlowCopy entity);

    EformFlowCopy findById(String id);

    int insert(EformFlowCopy entity);

    int updateSensitive(EformFlowCopy entity);

    int deleteById(String id);
}

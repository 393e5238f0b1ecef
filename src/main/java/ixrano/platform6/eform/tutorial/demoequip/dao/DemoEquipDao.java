/*
 * MyBatis mapper contract for the demo equipment table: paged and plain searches, lookup, insert,
 * full and selective update, delete by id, and a value-to-code lookup.
 */
package ixrano.platform6.eform.tutorial.demoequip.dao;

import ixrano.platform6.core.mybatis.MyBatisRepository;
import ixrano.platform6.core.mybatis.pagehelper.Page;
import ixrano.platform6.eform.tutorial.demoequip.dto.DemoEquipDTO;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * 示例设备DAO，SQL见DemoEquipDao.xml
 */
@MyBatisRepository
public interface DemoEquipDao {

    /**
     * The mapped SQL refers to these arguments by the names bean and sfnConditions.
     */
    Page<DemoEquipDTO> searchDemoEquipByPage(@Param("bean") DemoEquipDTO bean, @Param("sfnConditions") String sfnConditions);

    List<DemoEquipDTO> searchDemoEquip(@Param("bean") DemoEquipDTO bean);

    DemoEquipDTO findDemoEquipById(String id);

    int insertDemoEquip(DemoEquipDTO dto);

    int updateDemoEquipAll(DemoEquipDTO dto);

    int updateDemoEquipSensitive(DemoEquipDTO dto);

    int deleteDemoEquipById(String id);

    String findCodeByValue(String value);
}

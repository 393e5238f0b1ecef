/*
 * MyBatis queries on a dictionary table named per call, returning row maps either as one page or
 * as a whole list.
 */
package ixrano.platform6.eformclient.dao;

import ixrano.platform6.core.mybatis.MyBatisRepository;
import ixrano.platform6.core.mybatis.pagehelper.Page;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

/**
 * 字典dao
 */
@MyBatisRepository
public interface DictionaryDao {

    /**
     * Both queries bind the filter map as "bean" and the table as "tableName".
     */
    Page<Map<String, Object>> searchDictionaryByPage(@Param("bean") Map<String, Object> qp, @Param("tableName") String tableName);

    List<Map<String, Object>> searchDictionaryList(@Param("bean") Map<String, Object> qp, @Param("tableName") String tableName);

}

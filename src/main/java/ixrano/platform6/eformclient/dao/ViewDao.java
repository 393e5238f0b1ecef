/*
 * MyBatis paged queries for view data, each returning a Page of row maps filtered by the bean map
 * and queryCriteria and ordered by pOrderBy. Two read a named table with caller-built selectColSql
 * and leftJoin text. The other two read from a caller-supplied refsql string instead of a table.
 */
package ixrano.platform6.eformclient.dao;

import ixrano.platform6.core.mybatis.MyBatisRepository;
import ixrano.platform6.core.mybatis.pagehelper.Page;

import java.util.Map;

import org.apache.ibatis.annotations.Param;

/**
 * The BPM variant of the refsql query takes a leftJoin argument while the plain one has none, so
 * the two are not interchangeable.
 */
@MyBatisRepository
public interface ViewDao {

    /**
     * 分页查询视图数据
     */
    Page<Map<String, Object>> selectDBTableComponentDataByPage(@Param("bean") Map<String, Object> bean, @Param("pOrderBy") String pOrderBy, @Param("tableName") String tableName, @Param("queryCriteria") String queryCriteria, @Param("selectColSql") String selectColSql, @Param("leftJoin") String leftJoin);

    /**
     * 分页查询视图数据
     */
    Page<Map<String, Object>> selectSQLTableComponentDataByPage(@Param("bean") Map<String, Object> bean, @Param("pOrderBy") String pOrderBy, @Param("refsql") String refsql, @Param("queryCriteria") String queryCriteria);

    /**
     * 分页查询视图数据
     */
    Page<Map<String, Object>> selectBPMDBTableComponentDataByPage(@Param("bean") Map<String, Object> bean, @Param("pOrderBy") String pOrderBy, @Param("tableName") String tableName, @Param("queryCriteria") String queryCriteria, @Param("selectColSql") String selectColSql, @Param("leftJoin") String leftJoin);

    /**
     * 分页查询视图数据
     */
    Page<Map<String, Object>> selectBPMSQLTableComponentDataByPage(@Param("bean") Map<String, Object> bean, @Param("pOrderBy") String pOrderBy, @Param("refsql") String refsql, @Param("queryCriteria") String queryCriteria, @Param("leftJoin") String leftJoin);
}

package ixrano.platform6.eformclient.dao;

import ixrano.platform6.api.eform.dto.FieldDataEntity;
import ixrano.platform6.core.mybatis.MyBatisRepository;
import ixrano.platform6.core.mybatis.pagehelper.Page;
import ixrano.platform6.db.dbtablecol.dto.DbTableColDTO;
import ixrano.platform6.eform.dto.BlobField;
import ixrano.platform6.eform.vo.DbParameterVO;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

@MyBatisRepository
public interface EformClientDBExecutorDao {

	int oracletableIsExist(@Param("tableName") String tableName);

	int mysqltableIsExist(@Param("tableName") String tableName);

	int execSql(@Param("sql") String sql);

	int tableIsExist(@Param("sql") String sql);

	List<Map<String, Object>> selectSql(@Param("sql") String sql);

	/**
	 * 创建索引
	 * @param indexName 索引名称
	 * @param tableName 表名称
	 * @param colName 字段名称
	 * @return
	 */
	int createIndex(@Param("indexName") String indexName, @Param("tableName") String tableName, @Param("colName") String colName);

	/**
	 * 删除索引
	 * @param indexName 索引名称
	 * @return
	 */
	int dropIndex(@Param("indexName") String indexName);

	/**
	 * 当前库中有该名称索引的表（MySQL的索引属于表，删除时要用表名）
	 * @param indexName 索引名称
	 * @return 表名
	 */
	List<String> selectIndexTables(@Param("indexName") String indexName);

	/**
	 * 建表
	 * @param tableName
	 * @param cols
	 * @return
	 */
	int createTable(@Param("tableName") String tableName,@Param("columns") Map<String, Object> cols);

	int dropTable(@Param("tableName") String tableName);

	/**
	 * 修改列名
	 * @param tableName
	 * @param oldColName
	 * @param colName
	 * @return
	 */
	int alterColumnName(@Param("tableName") String tableName, @Param("oldColName") String oldColName, @Param("colName") String colName);

	/**
	 * 修改列类型
	 * @param tableName
	 * @param colName
	 * @param colType
	 * @return
	 */
	int alterColumnType(@Param("tableName") String tableName, @Param("colName") String colName, @Param("colType") String colType);

	/**
	 * 删除列注解
	 * @param tableName
	 * @param colName
	 * @return
	 */
	int deleteColumnComment(@Param("tableName") String tableName, @Param("colName") String colName);

	/**
	 * 修改列注解
	 * @param tableName
	 * @param colName
	 * @param colLabel
	 * @return
	 */
	int alterColumnComment(@Param("tableName") String tableName, @Param("colName") String colName, @Param("colLabel") String colLabel);

	/**
	 * 添加列
	 * @param tableName
	 * @param colName
	 * @param colType
	 * @return
	 */
	int addColumn(@Param("tableName") String tableName, @Param("colName") String colName, @Param("colType") String colType);

	/**
	 * 删除列
	 * @param tableName
	 * @param colName
	 * @return
	 */
	int dropColumn(@Param("tableName") String tableName, @Param("colName") String colName);

	Map<String, Object> selectByPrimaryKey(@Param("tableName") String tableName, @Param("id") String id);

	int deleteByPrimaryKey(@Param("tableName") String tableName, @Param("id") String id);

	int insert(@Param("tableName") String tableName, @Param("entity") Map<String, Object> entity);

	Map<String, Object> selectByPK(@Param("tableName") String tableName, @Param("id") String id,@Param("pk") String pk);

	int insertData(@Param("tableName") String tableName,@Param("entity") Map<String, FieldDataEntity> data,@Param("clobentity") Map<String, FieldDataEntity> clobData);

	int update(@Param("tableName") String tableName,@Param("id") String id, @Param("entity") Map<String, Object> entity);

	int updateData(@Param("tableName") String tableName,@Param("id") String id, @Param("entity") Map<String, FieldDataEntity> data,@Param("clobentity") Map<String, FieldDataEntity> clobData,@Param("pk") String pk);

	List<Map<String, Object>> selectList(@Param("tableName") String tableName,@Param("entity") Map<String, Object> entity);

	/**
	 * 查询字段值
	 * @param sql
	 * @return
	 */
	String queryFieldValue(@Param("sql") String sql);

	/**
	 * 根据BLOB字段，sql过滤条件查询字段值
	 *
	 * @param tableName
	 * @param colName
	 * @param id
	 * @return
	 */
	BlobField selectBLobCol(@Param("tableName") String tableName, @Param("colName") String colName, @Param("id") String id);

	/**
	 * 分页查询
	 * @param tableName
	 * @param qp
	 * @return
	 */
	Page<Map<String, Object>> searchByPage1(@Param("tableName") String tableName,@Param("entity") Map<String, Object> qp);

	/**
	 * 查询流程列表数据
	 * @param tableName
	 * @param list
	 * @param bpmType
	 * @return
	 */
	Page<Map<String, Object>> searchBpmByPage(@Param("tableName") String tableName,@Param("list") List<DbParameterVO> list,
											  @Param("bpmType") String bpmType, @Param("bpmState") String bpmState, @Param("userId") String userId,@Param("whereSql") String whereSql);

	/**
	 * 查询表单数据，或查询子表数据(子表单)
	 * @param tableName
	 * @param list
	 * @param whereSql
	 * @param orderBy
	 * @return
	 */
	Page<Map<String, Object>> searchByPage(@Param("tableName") String tableName,
			@Param("list") List<DbParameterVO> list, @Param("whereSql") String whereSql,@Param("orderBy") String orderBy);

	/**
	 * 查询表单数据，或查询子表数据(子表单), DbParameterVO中的条件使用or拼接
	 * @param tableName
	 * @param list
	 * @param whereSql
	 * @param orderBy
	 * @return
	 */
	Page<Map<String, Object>> searchByPageOr(@Param("tableName") String tableName,
			@Param("list") List<DbParameterVO> list, @Param("whereSql") String whereSql,@Param("orderBy") String orderBy);

	/**
	 * 通过外键删除数据
	 * @param tableName
	 * @param subColumnName
	 * @param id
	 * @return
	 */
	int deleteByFK(@Param("tableName") String tableName, @Param("subColumnName") String subColumnName, @Param("id") String id);

	/**
	 * 根据主键删除数据
	 * @param tableName
	 * @param pk
	 * @param id
	 * @return
	 */
	int deleteByPK(@Param("tableName") String tableName, @Param("pk") String pk,
                   @Param("id") String id);

	int unique(@Param("tableName") String tableName, @Param("colName") String colName, @Param("value") String value,@Param("id") String id);

	int uniqueDate(@Param("tableName") String tableName, @Param("colName") String colName, @Param("value") String value,@Param("id") String id);

	int uniqueDatetime(@Param("tableName") String tableName, @Param("colName") String colName, @Param("value") String value,@Param("id") String id);



    /**
     * 单表ID唯一,多表ID组合唯一
     * @param tableName 表名
     * @param colName  字段数组字符串
     * @param value 字段数组值数组字符串
     * @param id 唯一ID
     * @return List<Map<String, Object>>
     */
    List<Map<String, Object>> uniqueForBatch(@Param("tableName") String tableName, @Param("colName") String colName,  @Param("value") String value, @Param("id") String id);

    /**
     * 时间唯一，多表联合唯一
     * @param tableName  表名
     * @param colName    字段
     * @param value      值
     * @param id         唯一键
     * @return
     */
    List<Map<String, Object>> uniqueDateForBatch(@Param("tableName") String tableName, @Param("colName") String colName,  @Param("value") String value, @Param("id") String id);

    /**
     * 时间唯一，多表联合唯一
     * @param tableName   表名
     * @param colName    字段
     * @param value      值
     * @param id         唯一键
     * @return
     */
    List<Map<String, Object>> uniqueDatetimeForBatch(@Param("tableName") String tableName, @Param("colName") String colName,  @Param("value") String value, @Param("id") String id);

	Map<String, Object> getCustomValue(@Param("sql") String sql,@Param("id") String id);

    /**
     * 根据父id获取树
     *
     * @param pCol 父字段名称
     * @param parentId 父节点id
     * @return List<Map<String, Object>>
     */
    List<Map<String, Object>> getTreeSubNode(@Param("tableName") String tableName, @Param("pCol") String pCol,
                                             @Param("parentId") String parentId, @Param("orderStr") String orderStr);

    /**
     * 根据父id获取树
     *
     * @param pCol 父字段名称
     * @param parentId 父节点id
     * @return List<Map<String, Object>>
     */
    List<Map<String, Object>> getTreeSubNodeByOrgIdentity(@Param("tableName") String tableName, @Param("pCol") String pCol,
                                                @Param("parentId") String parentId, @Param("orgIdentity") String orgIdentity, @Param("orderStr") String orderStr);

    /**
     * 获取父节点id
     *
     * @param tableName 表名
     * @param id 主键值
     * @param pCol 父字段名称
     * @return String
     */
    String selectParentIdByPrimaryKey(@Param("tableName") String tableName, @Param("id") String id, @Param("pCol") String pCol);

    /**
     * 已tree方式展示查询结果
     *
     * @param tableName 表名
     * @param nameCol 显示字段名称
     * @param searchParm 搜索条件
     * @return  List<Map<String, Object>>
     */
    List<Map<String, Object>> searchTreeNode(@Param("tableName") String tableName, @Param("nameCol") String nameCol,
                                             @Param("searchParm") String searchParm, @Param("dataFilterSql") String dataFilterSql, @Param("bean") Map<String,Object> bean);

    /**
     * 已tree方式展示查询结果
     *
     * @param tableName 表名
     * @param nameCol 显示字段名称
     * @param searchParm 搜索条件
     * @return  List<Map<String, Object>>
     */
    List<Map<String, Object>> searchTreeByOrgIdentity(@Param("tableName") String tableName, @Param("nameCol") String nameCol,
                                             @Param("searchParm") String searchParm, @Param("orgIdentity") String orgIdentity, @Param("dataFilterSql") String dataFilterSql, @Param("bean") Map<String,Object> bean);

    int insertDbData(@Param("sql") String sql, @Param("data") Map<String, Object> data);

    int deleteDbData(@Param("sql") String sql, @Param("id") String id);

    int updateDbData(@Param("sql") String sql, @Param("data") Map<String, Object> data, @Param("id") String id);

    Map<String, Object> getDbData(@Param("sql") String sql, @Param("id") String id);

    List<Map<String, Object>> getDbDataList(@Param("sql") String sql, @Param("data") Map<String, Object> data);

    List<Map<String, Object>> getNodeTree(@Param("id") String id, @Param("tableName") String tableName,
                                          @Param("level") int level, @Param("orderStr") String orderStr,
                                          @Param("parentCol") String parentCol, @Param("idCol") String idCol,
                                          @Param("startlevel") int startlevel, @Param("orgIdentity") String orgIdentity,
                                          @Param("hasOrgCol") boolean hasOrgCol, @Param("cols") List<DbTableColDTO> cols,
                                          @Param("dataFilterSql") String dataFilterSql, @Param("bean") Map<String,Object> bean);

    /**
     * @param level 深度
     */
    List<String> getSubNodeIdList(@Param("id") String id, @Param("tableName") String tableName,
                                  @Param("parentCol") String parentCol, @Param("idCol") String idCol,
                                  @Param("orgIdentity") String orgIdentity, @Param("hasOrgCol") boolean hasOrgCol,
                                  @Param("dataFilterSql") String dataFilterSql, @Param("bean") Map<String,Object> bean, @Param("level") int level);

    List<Map<String, Object>> selectDataList(@Param("bean") Map<String, Object> bean, @Param("orderStr") String orderStr,
                                             @Param("tableName") String tableName, @Param("dataFilterSql") String dataFilterSql,
                                             @Param("cols") List<DbTableColDTO> cols, @Param("orgIdentity") String orgIdentity, @Param("hasOrgCol") boolean hasOrgCol);
}

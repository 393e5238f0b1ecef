/*
 * MyBatis queries that feed a tree grid, each returning rows as maps. Plain and BPM tables each
 * get two forms. A select form is driven by a start node id, level, startlevel and a column list.
 * A search form is driven by one criteria string and a root id. Three helpers take the BPM choice
 * as a string flag isbpm instead of a separate method. Table and key column names, selectColSql,
 * leftJoin and the criteria strings all come from the caller per call, so one mapper serves any
 * table.
 */
package ixrano.platform6.eformclient.dao;

import ixrano.platform6.core.mybatis.MyBatisRepository;
import ixrano.platform6.db.dbtablecol.dto.DbTableColDTO;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

@MyBatisRepository
public interface TreeGridDao {

	/**
	 * BPM twin of selectDBTreeGridComponentData with the same parameters. The criteria are split
	 * into queryCriteria_in and queryCriteria_out, and the tree is keyed by idCol and parentCol
	 * from the node id.
	 */
	List<Map<String, Object>> selectBPMDBTreeGridComponentData(@Param("bean") Map<String, Object> bean,
															   @Param("orderStr") String orderStr,
															   @Param("tableName") String tableName,
															   @Param("queryCriteria_in") String queryCriteria_in,
															   @Param("queryCriteria_out") String queryCriteria_out,
															   @Param("selectColSql") String selectColSql,
															   @Param("leftJoin") String leftJoin,
															   @Param("idCol") String idCol,
															   @Param("parentCol") String parentCol,
															   @Param("id") String id,
															   @Param("level") int level,
															   @Param("startlevel") int startlevel,
															   @Param("cols") List<DbTableColDTO> cols);
	/**
	 * BPM twin of searchDBTreeGridComponentData. It takes pOrderBy, a single queryCriteria, and
	 * idName/parentName with rootId instead of the _in/_out split and the level pair.
	 */
	List<Map<String, Object>> searchBPMDBTreeGridComponentData(@Param("bean") Map<String, Object> bean,
																@Param("pOrderBy") String pOrderBy,
																@Param("tableName") String tableName,
																@Param("queryCriteria") String queryCriteria,
																@Param("selectColSql") String selectColSql,
																@Param("leftJoin") String leftJoin,
																@Param("idName") String idName,
																@Param("parentName") String parentName,
																@Param("rootId") String rootId);

	/**
	 * Non-BPM select form. level and startlevel are primitive ints, so callers must always supply
	 * both, and cols carries DbTableColDTO column definitions.
	 */
	List<Map<String, Object>> selectDBTreeGridComponentData(@Param("bean") Map<String, Object> bean,
														   @Param("orderStr") String orderStr,
														   @Param("tableName") String tableName,
														   @Param("queryCriteria_in") String queryCriteria_in,
														   @Param("queryCriteria_out") String queryCriteria_out,
														   @Param("selectColSql") String selectColSql,
														   @Param("leftJoin") String leftJoin,
														   @Param("idCol") String idCol,
														   @Param("parentCol") String parentCol,
														   @Param("id") String id,
														   @Param("level") int level,
														   @Param("startlevel") int startlevel,
														   @Param("cols") List<DbTableColDTO> cols);
	/**
	 * Non-BPM search form, matching the BPM one parameter for parameter, so a caller can switch
	 * between them by method name alone.
	 */
	List<Map<String, Object>> searchDBTreeGridComponentData(@Param("bean") Map<String, Object> bean,
															@Param("pOrderBy") String pOrderBy,
															@Param("tableName") String tableName,
															@Param("queryCriteria") String queryCriteria,
															@Param("selectColSql") String selectColSql,
															@Param("leftJoin") String leftJoin,
															@Param("idName") String idName,
															@Param("parentName") String parentName,
															@Param("rootId") String rootId);

	/**
	 * Fetches extra rows for one node id. isbpm is a String rather than a boolean, so callers pass
	 * the BPM choice as text.
	 */
	List<Map<String, Object>> getTreeGridExtData(@Param("bean") Map<String, Object> bean,
												 @Param("tableName") String tableName,
												 @Param("selectColSql") String selectColSql,
												 @Param("leftJoin") String leftJoin,
												 @Param("idName") String idName,
												 @Param("parentName") String parentName,
												 @Param("isbpm") String isbpm,
												 @Param("id") String id);

	/**
	 * Tree search for MySQL with no id, level or paging arguments, so the result comes back as one
	 * unpaged list.
	 */
	List<Map<String, Object>> searchTreeDataForMysql(@Param("bean") Map<String, Object> bean,
													 @Param("tableName") String tableName,
													 @Param("parentName") String parentName,
													 @Param("idName") String idName,
													 @Param("queryCriteria") String queryCriteria,
													 @Param("selectColSql") String selectColSql,
													 @Param("leftJoin") String leftJoin,
													 @Param("isbpm") String isbpm);
	/**
	 * Single-node lookup by id that returns one map, so the statement must match at most one row
	 * or MyBatis throws TooManyResultsException.
	 */
	Map<String, Object> getNodeById(@Param("tableName") String tableName,
									@Param("parentName") String parentName,
									@Param("idName") String idName,
									@Param("id") String id,
									@Param("selectColSql") String selectColSql,
									@Param("leftJoin") String leftJoin,
									@Param("isbpm") String isbpm);
}

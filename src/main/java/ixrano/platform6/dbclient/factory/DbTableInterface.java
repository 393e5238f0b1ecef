package ixrano.platform6.dbclient.factory;

import ixrano.platform6.eformbpms.dto.TableColData;

/**
 * 一种数据库的业务表查询语句片段
 */
public interface DbTableInterface {

    /**
     * 一列的查询条件，值为MyBatis参数#{data.&lt;列名&gt;, jdbcType=...}（参数data为列名到值的Map）
     */
    String getTableColSelectSqlExpression(TableColData tableColData);
}

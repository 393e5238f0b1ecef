/*
 * Picks a DbTableInterface implementation from a database type string. Only "mysql" is known, and
 * its implementation writes an equality condition for a column bound to a MyBatis parameter from
 * the data map.
 */
package ixrano.platform6.dbclient.factory;

import ixrano.platform6.eformbpms.dto.TableColData;

/**
 * 按数据库类型（DbUtils.getDbType()）取DbTableInterface的实现
 */
public class DbTableFactory {

    public static DbTableInterface produce(String dbType) {
        if ("mysql".equals(dbType)) {
            return new MysqlDbTable();
        }
        // Any other value, including null or "MySQL", throws IllegalArgumentException.
        throw new IllegalArgumentException("不支持的数据库类型：" + dbType);
    }

    /** MySQL（MariaDB）：列 = 参数（比较方式只有EQUAL） */
    static class MysqlDbTable implements DbTableInterface {
        @Override
        public String getTableColSelectSqlExpression(TableColData col) {
            // Without a JDBC type the value is bound as VARCHAR; column AGE with NUMERIC gives
            // "AGE = #{data.AGE, jdbcType=NUMERIC}".
            String jdbcType = col.getColJdbcType() == null ? "VARCHAR" : col.getColJdbcType().getValue();
            return col.getColName() + " = #{data." + col.getColName() + ", jdbcType=" + jdbcType + "}";
        }
    }
}

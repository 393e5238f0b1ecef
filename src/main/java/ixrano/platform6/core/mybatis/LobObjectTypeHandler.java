/*
 * MyBatis type handler for LONGVARCHAR and LONGVARBINARY results mapped to Object. Text columns
 * come back as an in-memory SerialClob and other columns as the driver's Blob. Parameters go
 * straight to setObject.
 */
package ixrano.platform6.core.mybatis;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import javax.sql.rowset.serial.SerialClob;

import org.apache.ibatis.type.BaseTypeHandler;
import org.apache.ibatis.type.JdbcType;
import org.apache.ibatis.type.MappedJdbcTypes;
import org.apache.ibatis.type.MappedTypes;

/**
 * 结果为Map时，大字段列（MariaDB的LONGTEXT、LONGBLOB）的值为java.sql.Clob、java.sql.Blob，同其他数据库的CLOB、BLOB列
 */
@MappedTypes(Object.class)
@MappedJdbcTypes({JdbcType.LONGVARCHAR, JdbcType.LONGVARBINARY})
public class LobObjectTypeHandler extends BaseTypeHandler<Object> {

    @Override
    public void setNonNullParameter(PreparedStatement ps, int i, Object parameter, JdbcType jdbcType) throws SQLException {
        ps.setObject(i, parameter);
    }

    @Override
    public Object getNullableResult(ResultSet rs, String columnName) throws SQLException {
        // findColumn throws SQLException if the label is not in the result.
        return getNullableResult(rs, rs.findColumn(columnName));
    }

    @Override
    public Object getNullableResult(ResultSet rs, int columnIndex) throws SQLException {
        // The column type is checked on every call, so one handler serves both mapped JDBC types.
        // Any type other than LONGVARCHAR is read as a Blob, and SQL NULL gives null from getBlob.
        if (rs.getMetaData().getColumnType(columnIndex) != Types.LONGVARCHAR) {
            return rs.getBlob(columnIndex);
        }
        // 驱动的Clob同时是Blob，换成只是Clob的
        String text = rs.getString(columnIndex);
        // SerialClob holds the whole text in memory.
        return text == null ? null : new SerialClob(text.toCharArray());
    }

    @Override
    public Object getNullableResult(CallableStatement cs, int columnIndex) throws SQLException {
        return cs.getObject(columnIndex);
    }
}

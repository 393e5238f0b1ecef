/*
 * MyBatis plugin on Executor.query that pages one query per startPage call. intercept takes the
 * thread's PageParameter and runs a count(*) over the same SQL on the transaction's connection. It
 * then appends a limit clause, runs the query through the executor and returns the rows in a Page
 * that carries the total. Threads without a PageParameter pass straight through. Both query
 * signatures are intercepted, so calls that bring their own BoundSql are covered too.
 */
package ixrano.platform6.core.mybatis.pagehelper;

import ixrano.platform6.core.rest.msg.PageParameter;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.ibatis.cache.CacheKey;
import org.apache.ibatis.executor.Executor;
import org.apache.ibatis.executor.parameter.ParameterHandler;
import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.mapping.ParameterMapping;
import org.apache.ibatis.plugin.Interceptor;
import org.apache.ibatis.plugin.Intercepts;
import org.apache.ibatis.plugin.Invocation;
import org.apache.ibatis.plugin.Plugin;
import org.apache.ibatis.plugin.Signature;
import org.apache.ibatis.scripting.defaults.DefaultParameterHandler;
import org.apache.ibatis.session.ResultHandler;
import org.apache.ibatis.session.RowBounds;

/**
 * 分页：startPage之后本线程的下一条MyBatis查询按页执行，先查总数，再查当前页（MySQL的limit），
 * 返回带总数的Page。本类同时是MyBatis拦截器，在SqlSessionFactory中注册。
 */
@Intercepts({
        @Signature(type = Executor.class, method = "query",
                args = {MappedStatement.class, Object.class, RowBounds.class, ResultHandler.class}),
        @Signature(type = Executor.class, method = "query",
                args = {MappedStatement.class, Object.class, RowBounds.class, ResultHandler.class, CacheKey.class, BoundSql.class})})
public class PageHelper implements Interceptor {

    // Holds the pending page request for the current thread only. clearPage drops it if the paged
    // query never ran.
    private static final ThreadLocal<PageParameter> LOCAL_PAGE = new ThreadLocal<>();

    /**
     * 本线程的下一条查询分页，页码从1开始
     */
    public static void startPage(PageParameter pageParameter) {
        LOCAL_PAGE.set(pageParameter);
    }

    public static void clearPage() {
        LOCAL_PAGE.remove();
    }

    @Override
    public Object intercept(Invocation invocation) throws Throwable {
        PageParameter pageParameter = LOCAL_PAGE.get();
        if (pageParameter == null) {
            return invocation.proceed();
        }
        // Removed before any SQL runs, so only this query is paged, and the setting is gone even
        // if the count or the query throws.
        LOCAL_PAGE.remove();
        Object[] args = invocation.getArgs();
        MappedStatement ms = (MappedStatement) args[0];
        Object parameter = args[1];
        Executor executor = (Executor) invocation.getTarget();
        // The six-argument signature already carries a BoundSql. The four-argument one builds it
        // from the parameter.
        BoundSql boundSql = args.length == 6 ? (BoundSql) args[5] : ms.getBoundSql(parameter);
        // Page numbers below 1 are treated as 1. rows is used as given.
        int pageNum = Math.max(pageParameter.getPage(), 1);
        int pageSize = pageParameter.getRows();
        Page<Object> page = new Page<>(pageNum, pageSize);

        String sql = boundSql.getSql();
        // The original SQL becomes a derived table, e.g. "select count(*) from (select * from t
        // where a = ?) page_count_t", with the same parameter bindings.
        page.setTotal(count(executor, ms, parameter, boundSql, "select count(*) from (" + sql + ") page_count_t"));
        // The offset (pageNum - 1) * pageSize is computed as a long: page 3 of 10 gives " limit
        // 20, 10". A pageSize of 0 or less adds no limit and returns every row.
        String pageSql = pageSize > 0 ? sql + " limit " + (long) (pageNum - 1) * pageSize + ", " + pageSize : sql;
        BoundSql pageBoundSql = copy(ms, boundSql, pageSql, parameter);
        // The cache key is built from the paged SQL, so first-level caching cannot mix up
        // different pages of the same statement.
        CacheKey cacheKey = executor.createCacheKey(ms, parameter, RowBounds.DEFAULT, pageBoundSql);
        List<Object> rows = executor.query(ms, parameter, RowBounds.DEFAULT, (ResultHandler) args[3], cacheKey, pageBoundSql);
        page.addAll(rows);
        return page;
    }

    private long count(Executor executor, MappedStatement ms, Object parameter, BoundSql boundSql, String countSql)
            throws SQLException {
        // Uses the executor's transaction connection, so the count runs in the same transaction.
        // The connection is not closed here; only the statement and result set are.
        Connection connection = executor.getTransaction().getConnection();
        BoundSql countBoundSql = copy(ms, boundSql, countSql, parameter);
        ParameterHandler handler = new DefaultParameterHandler(ms, parameter, countBoundSql);
        try (PreparedStatement ps = connection.prepareStatement(countSql)) {
            handler.setParameters(ps);
            try (ResultSet rs = ps.executeQuery()) {
                // An empty result counts as 0.
                return rs.next() ? rs.getLong(1) : 0;
            }
        }
    }

    private BoundSql copy(MappedStatement ms, BoundSql boundSql, String sql, Object parameter) {
        // Additional parameters made by foreach or bind live on the original BoundSql. They are
        // copied by root name so the new SQL binds the same values; for example, "item.id" copies
        // "item".
        List<ParameterMapping> mappings = new ArrayList<>(boundSql.getParameterMappings());
        BoundSql copy = new BoundSql(ms.getConfiguration(), sql, mappings, parameter);
        for (ParameterMapping mapping : mappings) {
            String name = mapping.getProperty();
            String root = name.contains(".") ? name.substring(0, name.indexOf('.')) : name;
            if (boundSql.hasAdditionalParameter(root)) {
                copy.setAdditionalParameter(root, boundSql.getAdditionalParameter(root));
            }
        }
        return copy;
    }

    @Override
    public Object plugin(Object target) {
        return Plugin.wrap(target, this);
    }

    @Override
    public void setProperties(Properties properties) {
    }
}

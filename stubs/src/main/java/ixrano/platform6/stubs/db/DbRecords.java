package ixrano.platform6.stubs.db;

import ixrano.platform6.commons.utils.ComUtil;
import ixrano.platform6.commons.utils.JsonHelper;
import ixrano.platform6.core.mybatis.pagehelper.Page;
import ixrano.platform6.core.rest.msg.PageParameter;
import ixrano.platform6.core.rest.msg.QueryReqBean;
import ixrano.platform6.core.rest.msg.QueryRespBean;
import ixrano.platform6.core.rest.msg.ResponseMsg;
import ixrano.platform6.core.sfn.intercept.SelfDefinedQuery;
import ixrano.platform6.db.dbcommoncol.dto.DbCommonColDTO;
import ixrano.platform6.db.dbtablecol.dto.DbTableColDTO;
import ixrano.platform6.db.dbtableindex.dto.DbTableIndexDTO;
import ixrano.platform6.db.dbtabletype.dto.DbTable;
import ixrano.platform6.db.dbtabletype.dto.DbTableType;

import java.beans.PropertyDescriptor;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeanWrapper;
import org.springframework.beans.BeanWrapperImpl;

/**
 * Stand-in support for the platform's db service (host "db"): the records of one kind that the service keeps
 * (table categories, tables, columns, indexes, common columns), held in memory by id, found by example and
 * paged and ordered the way the service's searches answer.
 */
public class DbRecords<T> {

    public static final DbRecords<DbTableType> TYPES = new DbRecords<>();
    public static final DbRecords<DbTable> TABLES = new DbRecords<>();
    public static final DbRecords<DbTableColDTO> COLS = new DbRecords<>();
    public static final DbRecords<DbTableIndexDTO> INDEXES = new DbRecords<>();
    public static final DbRecords<DbCommonColDTO> COMMON_COLS = new DbRecords<>();

    private final Map<String, T> rows = new LinkedHashMap<>();

    public synchronized T get(String id) {
        return id == null ? null : rows.get(id.trim());
    }

    /** stores the record under its id, a new id when it has none; answers the id */
    public synchronized String insert(T record) {
        BeanWrapper bean = new BeanWrapperImpl(record);
        String id = (String) bean.getPropertyValue("id");
        if (StringUtils.isBlank(id)) {
            id = ComUtil.getId();
            bean.setPropertyValue("id", id);
        }
        rows.put(id, record);
        return id;
    }

    /** copies the record's non-null properties onto the stored record of its id; false when there is none */
    public synchronized boolean update(T record) {
        BeanWrapper from = new BeanWrapperImpl(record);
        T old = get((String) from.getPropertyValue("id"));
        if (old == null) {
            return false;
        }
        BeanWrapper to = new BeanWrapperImpl(old);
        for (PropertyDescriptor p : from.getPropertyDescriptors()) {
            Object value = p.getWriteMethod() == null ? null : from.getPropertyValue(p.getName());
            if (value != null) {
                to.setPropertyValue(p.getName(), value);
            }
        }
        return true;
    }

    /** deletes the records that pass the test; answers how many */
    public synchronized int delete(Predicate<T> test) {
        int count = rows.size();
        rows.values().removeIf(test);
        return count - rows.size();
    }

    public synchronized List<T> find(Predicate<T> test) {
        List<T> found = new ArrayList<>();
        for (T record : rows.values()) {
            if (test.test(record)) {
                found.add(record);
            }
        }
        return found;
    }

    /**
     * the records whose properties equal the example's non-empty ones; a property named in like only has to
     * contain the example's value, in any case. No example: all records.
     */
    public List<T> find(Object example, String... like) {
        List<String> likes = Arrays.asList(like);
        Map<String, Object> wanted = new LinkedHashMap<>();
        if (example != null) {
            BeanWrapper bean = new BeanWrapperImpl(example);
            for (PropertyDescriptor p : bean.getPropertyDescriptors()) {
                Object value = p.getWriteMethod() == null ? null : bean.getPropertyValue(p.getName());
                if (value != null && !"".equals(value)) {
                    wanted.put(p.getName(), value);
                }
            }
        }
        return find(record -> {
            BeanWrapper bean = new BeanWrapperImpl(record);
            for (Map.Entry<String, Object> e : wanted.entrySet()) {
                Object value = bean.getPropertyValue(e.getKey());
                if (likes.contains(e.getKey()) ? !StringUtils.containsIgnoreCase((String) value, (String) e.getValue())
                        : !e.getValue().equals(value)) {
                    return false;
                }
            }
            return true;
        });
    }

    /**
     * one page of the records found by the request's search parameters that meet the custom-query conditions, in
     * the order of an ORDER BY fragment
     */
    public QueryRespBean<T> page(QueryReqBean<T> request, String conditions, String orderBy, String... like) {
        return page(where(find(request.getSearchParams(), like), conditions), request.getPageParameter(), orderBy);
    }

    /**
     * the records that meet custom-query conditions: the JSON list that SelfDefinedQuery reads (each colName, a
     * column named like ComUtil.getColumn, opt and value); "like" matches a part of the text, text compares in
     * any case, a null property meets nothing. No conditions: all records.
     */
    @SuppressWarnings("unchecked")
    private static <T> List<T> where(List<T> found, String conditions) {
        if (StringUtils.isBlank(conditions)) {
            return found;
        }
        new SelfDefinedQuery(conditions, "t").parseSql(); // refuses the columns and operators the SQL would
        for (Map<String, Object> condition : (List<Map<String, Object>>) JsonHelper.getInstance().readValue(conditions, List.class)) {
            String property = toProperty(String.valueOf(condition.get("colName")));
            String opt = condition.get("opt") == null ? "=" : String.valueOf(condition.get("opt")).toLowerCase();
            String value = String.valueOf(condition.get("value"));
            found.removeIf(r -> !meets(new BeanWrapperImpl(r).getPropertyValue(property), opt, value));
        }
        return found;
    }

    private static boolean meets(Object field, String opt, String value) {
        if (field == null) {
            return false;
        }
        String text = field instanceof Date ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(field) : field.toString();
        if ("like".equals(opt)) {
            return StringUtils.containsIgnoreCase(text, value);
        }
        int c = field instanceof Number ? new BigDecimal(text).compareTo(new BigDecimal(value)) : text.compareToIgnoreCase(value);
        switch (opt) {
            case "=":
                return c == 0;
            case "<>":
                return c != 0;
            case ">":
                return c > 0;
            case ">=":
                return c >= 0;
            case "<":
                return c < 0;
            default:
                return c <= 0;
        }
    }

    /** one page of the records found, in the order of an ORDER BY fragment */
    public static <T> QueryRespBean<T> page(List<T> found, PageParameter pageParameter, String orderBy) {
        sort(found, orderBy);
        PageParameter in = pageParameter == null ? new PageParameter() : pageParameter;
        int rows = in.getRows() > 0 ? in.getRows() : Math.max(found.size(), 1);
        int page = Math.max(in.getPage(), 1);
        Page<T> result = new Page<>();
        result.addAll(found.subList(Math.min((page - 1) * rows, found.size()), Math.min(page * rows, found.size())));
        PageParameter out = new PageParameter();
        out.setPage(page);
        out.setRows(rows);
        out.setTotalCount(found.size());
        out.setTotalPage((found.size() + rows - 1) / rows);
        QueryRespBean<T> resp = new QueryRespBean<>();
        resp.setResult(result);
        resp.setPageParameter(out);
        return resp;
    }

    /** sorts by an ORDER BY fragment of columns named like ComUtil.getColumn, e.g. " TABLE_NAME desc, ID" */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <T> void sort(List<T> records, String orderBy) {
        Comparator<T> order = null;
        for (String part : StringUtils.defaultString(orderBy).trim().split("\\s*,\\s*")) {
            String[] words = part.trim().split("\\s+");
            if (words[0].isEmpty()) {
                continue;
            }
            String property = toProperty(words[0]);
            Comparator<Comparable> values = Comparator.nullsFirst(Comparator.naturalOrder());
            if (words.length > 1 && "desc".equalsIgnoreCase(words[1])) {
                values = values.reversed();
            }
            Comparator<T> by = Comparator.comparing(r -> (Comparable) new BeanWrapperImpl(r).getPropertyValue(property), values);
            order = order == null ? by : order.thenComparing(by);
        }
        if (order != null) {
            records.sort(order);
        }
    }

    private static String toProperty(String column) {
        StringBuilder property = new StringBuilder();
        for (String word : column.toLowerCase().split("_")) {
            property.append(property.length() == 0 ? word : StringUtils.capitalize(word));
        }
        return property.toString();
    }

    public static <T> ResponseMsg<T> ok(T body) {
        ResponseMsg<T> msg = new ResponseMsg<>();
        msg.setResponseBody(body);
        return msg;
    }

    public static <T> ResponseMsg<T> refused(String errorDesc) {
        ResponseMsg<T> msg = new ResponseMsg<>();
        msg.setRetCode("500");
        msg.setErrorDesc(errorDesc);
        return msg;
    }
}

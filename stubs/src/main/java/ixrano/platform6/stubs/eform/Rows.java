package ixrano.platform6.stubs.eform;

import ixrano.platform6.commons.utils.ComUtil;
import ixrano.platform6.core.rest.msg.PageParameter;
import ixrano.platform6.core.rest.msg.QueryRespBean;
import ixrano.platform6.core.mybatis.pagehelper.Page;

import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.BeanWrapper;
import org.springframework.beans.PropertyAccessorFactory;
import org.springframework.jdbc.support.JdbcUtils;

/**
 * Stand-in support for the eform host stand-in: an in-memory table of DTOs keyed by their id property,
 * with query by example, ordering by column name and paging.
 */
public class Rows<T> {

    private final Map<String, T> rows = new LinkedHashMap<>();

    /** inserts or replaces the row; a blank id gets a new one */
    public synchronized T put(T row) {
        BeanWrapper bean = PropertyAccessorFactory.forBeanPropertyAccess(row);
        if (StringUtils.isBlank((String) bean.getPropertyValue("id"))) {
            bean.setPropertyValue("id", ComUtil.getId());
        }
        rows.put((String) bean.getPropertyValue("id"), row);
        return row;
    }

    public synchronized T get(String id) {
        return id == null ? null : rows.get(id);
    }

    public synchronized T remove(String id) {
        return id == null ? null : rows.remove(id);
    }

    public synchronized List<T> find(Predicate<? super T> test) {
        return rows.values().stream().filter(test).collect(Collectors.toList());
    }

    /** rows matching every non-blank simple property of the example; contains: strings need only contain it */
    public List<T> like(Object example, boolean contains) {
        return find(row -> matches(example, row, contains));
    }

    public static boolean matches(Object example, Object row, boolean contains) {
        if (example == null) {
            return true;
        }
        BeanWrapper want = PropertyAccessorFactory.forBeanPropertyAccess(example);
        BeanWrapper have = PropertyAccessorFactory.forBeanPropertyAccess(row);
        for (PropertyDescriptor p : want.getPropertyDescriptors()) {
            String name = p.getName();
            if ("class".equals(name) || p.getReadMethod() == null || !have.isReadableProperty(name)
                    || !BeanUtils.isSimpleValueType(p.getPropertyType())) {
                continue;
            }
            Object value = want.getPropertyValue(name);
            Object actual = have.getPropertyValue(name);
            if (value == null || "".equals(value)) {
                continue;
            }
            boolean ok = contains && value instanceof String ? actual != null && actual.toString().contains((String) value)
                    : value.equals(actual);
            if (!ok) {
                return false;
            }
        }
        return true;
    }

    /** copies the non-null properties of from onto into */
    public static void merge(Object from, Object into) {
        BeanWrapper source = PropertyAccessorFactory.forBeanPropertyAccess(from);
        BeanWrapper target = PropertyAccessorFactory.forBeanPropertyAccess(into);
        for (PropertyDescriptor p : source.getPropertyDescriptors()) {
            String name = p.getName();
            if (p.getReadMethod() != null && target.isWritableProperty(name) && source.getPropertyValue(name) != null) {
                target.setPropertyValue(name, source.getPropertyValue(name));
            }
        }
    }

    /** the list ordered by a property, given as the column of ComUtil.getColumn with asc or desc (" COL_NAME desc") */
    public static <E> List<E> sort(List<E> list, String orderBy) {
        String[] parts = StringUtils.split(StringUtils.defaultString(orderBy));
        if (parts.length == 0) {
            return list;
        }
        String property = JdbcUtils.convertUnderscoreNameToPropertyName(parts[0]);
        Comparator<Object> byValue = Comparator.nullsFirst((a, b) -> ((Comparable) a).compareTo(b));
        Comparator<E> order = Comparator.comparing(e -> (Object) PropertyAccessorFactory.forBeanPropertyAccess(e)
                .getPropertyValue(property), byValue);
        List<E> sorted = new ArrayList<>(list);
        sorted.sort(parts.length > 1 && "desc".equalsIgnoreCase(parts[1]) ? order.reversed() : order);
        return sorted;
    }

    /** one page of the list ordered by orderBy, with its totals */
    public static <E> QueryRespBean<E> page(List<E> list, PageParameter asked, String orderBy) {
        PageParameter pp = asked != null ? asked : new PageParameter();
        int rows = Math.max(pp.getRows(), 1);
        int from = Math.min(Math.max(pp.getPage() - 1, 0) * rows, list.size());
        Page<E> page = new Page<>();
        page.addAll(sort(list, orderBy).subList(from, Math.min(from + rows, list.size())));
        pp.setTotalCount(list.size());
        pp.setTotalPage((list.size() + rows - 1) / rows);
        QueryRespBean<E> result = new QueryRespBean<>();
        result.setPageParameter(pp);
        result.setResult(page);
        return result;
    }
}

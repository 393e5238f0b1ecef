/*
 * Converts form data between the shapes it takes when submitted, saved, queried and logged: LOB
 * values become text, bytes or Base64; submitted values become typed FieldDataEntity entries by
 * column type; paralist entries become typed query conditions read from page parameters; URL query
 * strings become maps and back; and view filter XML becomes a MyBatis where fragment. The two
 * public base-column methods share one private builder that takes the user from a session map or
 * the current request. All members are static and keep no state. The request-based values rely on
 * Spring binding a request to the current thread, and are null when none is bound.
 */
package ixrano.platform6.eformbpms.utils;

import ixrano.platform6.api.eform.dto.FieldDataEntity;
import ixrano.platform6.api.session.SessionHelper;
import ixrano.platform6.commons.utils.JsonHelper;
import ixrano.platform6.core.properties.PlatformConstant;
import ixrano.platform6.db.dbtablecol.dto.DbTableColDTO;
import ixrano.platform6.eform.EformConstant;
import ixrano.platform6.eformbpms.dto.TableColData;
import ixrano.platform6.eformbpms.view.service.TransferColInterface;
import ixrano.platform6.eformbpms.vo.TableDataEntity;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateUtils;
import org.dom4j.Element;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 表单数据的公共方法：大字段转换、表的参数设置（paralist）、基础列、提交值的转换、URL参数
 * <p>
 * paralist为JSON数组，每项{"colName":列名, "colType":MyBatis的jdbcType（默认VARCHAR）, "paraType":"const"或不填,
 * "paraValue":值}：paraType为const时paraValue即值，否则paraValue为页面参数中的路径，以"."分隔逐层取Map的值，
 * 如"id"、"urlParam.formInfoId"、"main.ID"（已处理的表的行）、"formData.NAME"（表单数据）、"session.userId"。
 */
public class EformCommonUtils {

    /** 拼进SQL的字段名、表名只允许字母、数字、下划线和点 */
    public static final String SQL_NAME = "[\\p{L}\\p{N}_.]+";

    public static String ClobToString(Clob clob) {
        try {
            // JDBC LOB positions start at 1, so this reads the whole value from its first
            // character; the checked SQLException is rethrown unchecked so callers need no throws
            // clause.
            return clob == null ? null : clob.getSubString(1, (int) clob.length());
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    public static byte[] BlobToBytes(Blob blob) {
        try {
            // Same whole-value read as ClobToString, in bytes; a null Blob gives null, not an
            // empty array.
            return blob == null ? null : blob.getBytes(1, (int) blob.length());
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    public static String convertBlobToBase64String(Blob blob) {
        byte[] bytes = BlobToBytes(blob);
        // A null Blob gives null rather than an empty string.
        return bytes == null ? null : Base64.getEncoder().encodeToString(bytes);
    }

    /**
     * 实例化列的转换类
     */
    public static TransferColInterface instancetrans(String className) {
        Object instance;
        try {
            // initialize=false defers static initialization until the constructor runs, and the
            // interface check comes before instantiation, so a class that does not implement
            // TransferColInterface is never constructed.
            Class<?> type = Class.forName(className, false, TransferColInterface.class.getClassLoader());
            instance = TransferColInterface.class.isAssignableFrom(type) ? type.getDeclaredConstructor().newInstance() : null;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("【" + className + "】转换类不能实例化", e);
        }
        // Reached with null when the class exists but does not implement the interface, so this
        // case gets its own message, apart from load or constructor failures.
        if (!(instance instanceof TransferColInterface)) {
            throw new IllegalArgumentException("【" + className + "】转换类没有实现接口【TransferColInterface】");
        }
        return (TransferColInterface) instance;
    }

    /**
     * 视图的数据过滤条件：&lt;dataFilter&gt;下每个&lt;filter colName="列" opt="比较符，默认=" paraName="参数名"/&gt;，
     * 参数区values中该参数有值时成为条件"别名.列 opt #{bean.comparaMap.参数区.参数名}"（opt为like时前后模糊），
     * 以and连接并加括号；没有条件时为空串
     */
    public static String getDataFilterSql(Element dataFilter, Map values, String paraareaid, String alias) {
        StringBuilder sql = new StringBuilder();
        // dom4j's elements(name) returns only direct children of dataFilter.
        for (Element filter : dataFilter.elements("filter")) {
            String paraName = filter.attributeValue("paraName");
            // A filter is dropped when values is null or its parameter is missing or an empty
            // string. The value itself never enters the SQL text, only the #{} placeholder that
            // MyBatis binds.
            if (values == null || values.get(paraName) == null || "".equals(values.get(paraName))) {
                continue;
            }
            String opt = StringUtils.defaultIfBlank(filter.attributeValue("opt"), "=");
            String value = "#{bean.comparaMap." + paraareaid + "." + paraName + "}";
            // Example: alias "t", filters CODE (no opt) and NAME (opt like) give "(t.CODE =
            // #{bean.comparaMap.A.code} and t.NAME like concat('%', #{bean.comparaMap.A.name},
            // '%'))" for paraareaid "A".
            sql.append(sql.length() == 0 ? "(" : " and ")
                    .append(StringUtils.isEmpty(alias) ? "" : alias + ".").append(filter.attributeValue("colName"))
                    .append("like".equalsIgnoreCase(opt) ? " like concat('%', " + value + ", '%')" : " " + opt + " " + value);
        }
        return sql.length() == 0 ? "" : sql.append(")").toString();
    }

    /**
     * URL的查询参数（URL解码）；没有"?"时整个串当作查询参数
     */
    public static Map<String, String> getUrlParaMap(String url) {
        Map<String, String> map = new LinkedHashMap<>();
        if (url != null) {
            // indexOf gives -1 when there is no '?', so +1 starts at 0 and the whole string is
            // parsed. Example: "page?id=5&name=a%20b" gives {id=5, name=a b}.
            for (String pair : url.substring(url.indexOf('?') + 1).split("&")) {
                int eq = pair.indexOf('=');
                // eq > 0 drops pairs without '=' and pairs with an empty key such as "=v"; "k=" is
                // kept with an empty value. A repeated key keeps its first position but takes the
                // last value.
                if (eq > 0) {
                    map.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
                }
            }
        }
        return map;
    }

    /**
     * getUrlParaMap的反向：k=v&amp;k2=v2（值URL编码）
     */
    public static String getUrlParaString(Map urlParam) {
        if (urlParam == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (Object o : urlParam.entrySet()) {
            Map.Entry entry = (Map.Entry) o;
            try {
                // Only values are URL-encoded, not keys, and a null value gives "k=". So a round
                // trip through getUrlParaMap holds only for keys that need no encoding.
                sb.append(sb.length() == 0 ? "" : "&").append(entry.getKey()).append('=')
                        .append(URLEncoder.encode(entry.getValue() == null ? "" : String.valueOf(entry.getValue()), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return sb.toString();
    }

    private static String decode(String s) {
        try {
            // UTF-8 is supported by every JVM, so the checked exception is only there to satisfy
            // the compiler.
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * REST提交的表单数据转为页面提交的样子：null为空串，对象和对象数组为JSON文本（如subTableData、idmap、quoteform），
     * 简单值的数组以","连接（如checkbox），其他值转为字符串
     */
    public static Map mapConvert(Map tableDataMap) {
        Map<Object, Object> map = new LinkedHashMap<>();
        for (Object o : tableDataMap.entrySet()) {
            Map.Entry entry = (Map.Entry) o;
            Object value = entry.getValue();
            // Examples: ["a","b"] gives "a,b"; [{"x":1}] or a list holding any map or list gives
            // JSON text; an empty list passes noneMatch and gives "".
            if (value instanceof List && ((List<?>) value).stream().noneMatch(v -> v instanceof Map || v instanceof List)) {
                value = ((List<?>) value).stream().map(String::valueOf).collect(Collectors.joining(","));
            } else if (value instanceof Map || value instanceof List) {
                value = JsonHelper.getInstance().writeValueAsString(value);
            }
            map.put(entry.getKey(), value == null ? "" : value.toString());
        }
        return map;
    }

    /**
     * 提交的值按列类型转为要保存的字段放入target（fields，CLOB的在clobFields）和target.data：VARCHAR2等为VARCHAR的文本，
     * NUMBER为NUMERIC的BigDecimal，DATE为TIMESTAMP的日期（yyyy-MM-dd[ HH:mm[:ss]]或毫秒数），CLOB为文本，BLOB只收byte[]；
     * 空串的NUMBER、DATE为null。未提交的列和空的主键不保存；表有ORG_IDENTITY列而未提交时取orgId
     */
    public static void transEntity(String orgId, List<DbTableColDTO> cols, Map submitted, TableDataEntity target)
            throws ParseException {
        for (DbTableColDTO col : cols) {
            String name = col.getColName();
            Object value = submitted.get(name);
            String type = StringUtils.defaultString(col.getColType());
            if ("ORG_IDENTITY".equals(name) && !submitted.containsKey(name) && StringUtils.isNotEmpty(orgId)) {
                value = orgId;
            } else if (!submitted.containsKey(name) || "Y".equals(col.getColIsPk()) && (value == null || "".equals(value))
                    || "BLOB".equals(type) && !(value instanceof byte[])) {
                // Skipped are columns absent from the submission, primary keys whose value is null
                // or empty, and BLOB columns whose value is not a byte array. A submitted
                // ORG_IDENTITY keeps its submitted value, even an empty one.
                continue;
            }
            // blank is taken before conversion: NUMBER and DATE turn it into null, while VARCHAR
            // and CLOB keep an empty string as "".
            boolean blank = value == null || "".equals(value);
            EformConstant.ColJdbcTypeEnum jdbcType;
            if ("NUMBER".equals(type)) {
                jdbcType = EformConstant.ColJdbcTypeEnum.NUMERIC;
                // The text is trimmed first, so " 12.50 " gives 12.50; non-numeric text throws
                // NumberFormatException, which is not caught here.
                value = blank ? null : new BigDecimal(value.toString().trim());
            } else if ("DATE".equals(type)) {
                jdbcType = EformConstant.ColJdbcTypeEnum.TIMESTAMP;
                // A Number counts as epoch milliseconds. A string must match one of the three
                // patterns exactly, since strict parsing rejects out-of-range parts; otherwise
                // ParseException reaches the caller.
                value = blank ? null : value instanceof Date ? value : value instanceof Number ? new Date(((Number) value).longValue())
                        : DateUtils.parseDateStrictly(value.toString().trim(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd");
            } else if ("BLOB".equals(type)) {
                jdbcType = EformConstant.ColJdbcTypeEnum.BLOB;
            } else {
                // Every other type, including a missing type, is stored as text.
                jdbcType = "CLOB".equals(type) ? EformConstant.ColJdbcTypeEnum.CLOB : EformConstant.ColJdbcTypeEnum.VARCHAR;
                value = value == null ? null : value.toString();
            }
            FieldDataEntity field = new FieldDataEntity();
            field.setColumnName(name);
            field.setData(value);
            field.setDataType(jdbcType.getValue());
            // Each saved column goes into both the field list and the data map with the same
            // converted value.
            target.addField(field);
            target.putData(name, value);
        }
    }

    /**
     * 删除日志：每列"显示名称:值"以","连接（BLOB列不记）；没有行时为空串
     */
    public static String getDelLogByColumns(List<DbTableColDTO> cols, Map<String, Object> row) {
        StringBuilder log = new StringBuilder();
        for (DbTableColDTO col : cols) {
            Object value = row == null ? null : row.get(col.getColName());
            // Null values and Blobs are left out, and CLOBs are expanded to text. Example: ID
            // (label "Code") = 5 and NAME (no label) = "x" give "Code:5,NAME:x".
            if (value != null && !(value instanceof Blob)) {
                log.append(log.length() == 0 ? "" : ",").append(StringUtils.defaultIfEmpty(col.getColLabel(), col.getColName()))
                        .append(':').append(value instanceof Clob ? ClobToString((Clob) value) : value);
            }
        }
        return log.toString();
    }

    /**
     * 按paralist（见类说明）从页面参数取值，得到查询条件：列名 -&gt; {jdbcType -&gt; 值}（取不到的值为null，不匹配任何行）
     */
    public static Map<String, Object> parseParameter(List<Map<String, Object>> paralist, Map pageParams) {
        Map<String, Object> parameter = new LinkedHashMap<>();
        for (Map<String, Object> para : paralist) {
            Object value = para.get("paraValue");
            // A const entry uses paraValue as is. A null paraValue stays null whatever its type.
            if (!"const".equals(para.get("paraType")) && value != null) {
                value = pageParams;
                // Example: "urlParam.formInfoId" over {urlParam={formInfoId=F1}} gives "F1". Once
                // a step meets a non-Map, the value becomes null and stays null for the remaining
                // keys.
                for (String key : ((String) para.get("paraValue")).split("\\.")) {
                    value = value instanceof Map ? ((Map) value).get(key) : null;
                }
            }
            Map<String, Object> typed = new LinkedHashMap<>();
            // Each condition is a one-entry map, e.g. NAME -> {VARCHAR -> F1}; a blank colType
            // becomes VARCHAR.
            typed.put(StringUtils.defaultIfBlank((String) para.get("colType"), "VARCHAR"), value);
            parameter.put((String) para.get("colName"), typed);
        }
        return parameter;
    }

    /**
     * 同parseParameter(paralist, urlParam)，取到的值还写入该表要保存的数据saveData，新增的行带上这些值
     */
    public static Map<String, Object> parseParameter(List<Map<String, Object>> paralist, Map urlParam, Map saveData) {
        Map<String, Object> parameter = parseParameter(paralist, urlParam);
        for (Map.Entry<String, Object> entry : parameter.entrySet()) {
            // parseParameter puts exactly one entry in each inner map, so the first value is the
            // condition's value. Null values are not written, so existing saveData entries are not
            // cleared.
            Object value = ((Map) entry.getValue()).values().iterator().next();
            if (value != null) {
                saveData.put(entry.getKey(), value);
            }
        }
        return parameter;
    }

    /**
     * 删除时按paralist取要删除的行的条件，同parseParameter(paralist, pageParam)
     */
    public static Map<String, Object> parseDeleteParameter(List<Map<String, Object>> paralist, Map pageParam) {
        return parseParameter(paralist, pageParam);
    }

    /**
     * 给要保存的数据加基础列的值：新增时CREATED_BY、CREATION_DATE、VERSION(1)和LAST_UPDATED_BY、LAST_UPDATE_DATE、
     * LAST_UPDATE_IP，修改时只有后三个。用户取session（Redis会话）的userId，没有时取当前请求的登录用户
     */
    public static void setSysPropertiesNew(TableDataEntity entity, PlatformConstant.OpType opType, Map session) {
        // A null session or a missing userId passes null, so baseColumns falls back to the
        // request's login user.
        Object userId = session == null ? null : session.get("userId");
        for (Map.Entry<String, Object> base : baseColumns(opType, userId == null ? null : userId.toString()).entrySet()) {
            FieldDataEntity field = new FieldDataEntity();
            field.setColumnName(base.getKey());
            field.setData(base.getValue());
            // The type follows the value's Java type: dates become TIMESTAMP, VERSION's Long
            // becomes NUMERIC, and user id, IP and null values become VARCHAR.
            field.setDataType(jdbcType(base.getValue()).getValue());
            entity.addField(field);
        }
    }

    /**
     * 同setSysPropertiesNew，基础列作为TableColData加入列表，用户为当前请求的登录用户
     */
    public static void setTableBasePropertiesColData(List<TableColData> tableColDataList, PlatformConstant.OpType opType) {
        // null is passed as user, so the user always comes from the current request.
        for (Map.Entry<String, Object> base : baseColumns(opType, null).entrySet()) {
            TableColData col = new TableColData();
            col.setColName(base.getKey());
            col.setColValue(base.getValue());
            col.setColJdbcType(jdbcType(base.getValue()));
            tableColDataList.add(col);
        }
    }

    private static Map<String, Object> baseColumns(PlatformConstant.OpType opType, String userId) {
        // getRequestAttributes is null off a request thread; then a missing user and
        // LAST_UPDATE_IP stay null.
        ServletRequestAttributes attributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
        HttpServletRequest request = attributes == null ? null : attributes.getRequest();
        if (userId == null && request != null) {
            userId = SessionHelper.getLoginSysUserId(request);
        }
        Date now = new Date();
        Map<String, Object> columns = new LinkedHashMap<>();
        // On insert both dates share one "now", so creation and last update times are equal. Any
        // other opType gets only the three LAST_UPDATE columns, in insertion order after any
        // creation columns.
        if (opType == PlatformConstant.OpType.insert) {
            columns.put("CREATED_BY", userId);
            columns.put("CREATION_DATE", now);
            columns.put("VERSION", 1L);
        }
        columns.put("LAST_UPDATED_BY", userId);
        columns.put("LAST_UPDATE_DATE", now);
        columns.put("LAST_UPDATE_IP", request == null ? null : request.getRemoteAddr());
        return columns;
    }

    private static EformConstant.ColJdbcTypeEnum jdbcType(Object value) {
        // Only Long maps to NUMERIC, so a value of another numeric type would be tagged VARCHAR.
        return value instanceof Date ? EformConstant.ColJdbcTypeEnum.TIMESTAMP
                : value instanceof Long ? EformConstant.ColJdbcTypeEnum.NUMERIC : EformConstant.ColJdbcTypeEnum.VARCHAR;
    }
}

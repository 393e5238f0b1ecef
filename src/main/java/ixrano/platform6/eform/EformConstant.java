/*
 * Groups the form enums: JDBC types named the way MyBatis expects, the only column comparison
 * mode, and the operations of custom buttons with their codes.
 */
package ixrano.platform6.eform;

/**
 * 表单常量
 */
public class EformConstant {

    /** 列的JDBC类型，value为MyBatis的jdbcType名 */
    public enum ColJdbcTypeEnum {
        /**
         * Each value's string equals its constant name; DbTableFactory writes getValue() after
         * "jdbcType=".
         */
        VARCHAR("VARCHAR"), NUMERIC("NUMERIC"), DATE("DATE"), TIMESTAMP("TIMESTAMP"), CLOB("CLOB"), BLOB("BLOB");

        private final String value;

        ColJdbcTypeEnum(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /** 列的查询比较方式 */
    public enum ColSelectTypeEnum {
        EQUAL
    }

    /** 自定义按钮的操作，code与EformCustomButton.buttonCode对应 */
    public enum ButtonType {
        /**
         * The constant names and their codes are the same lower-case strings.
         */
        insert("insert"), update("update");

        private final String code;

        ButtonType(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }
    }
}

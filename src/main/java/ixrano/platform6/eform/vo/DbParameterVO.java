/*
 * Serializable bean describing one query condition; it holds values only and builds no SQL itself.
 */
package ixrano.platform6.eform.vo;

import java.io.Serializable;

/**
 * 查询条件：列名、列类型、比较符、值，值前后附加的pre、suf（未设置为空串），andFlag为true时与前一条件用and连接
 */
public class DbParameterVO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String colName;
    private String colType;
    private String opt;
    private Object value;
    /**
     * Both start as empty strings, and the getters turn a null set later back into "", so joining
     * pre, value and suf never yields the text "null" for them.
     */
    private String pre = "";
    private String suf = "";
    /**
     * Defaults to false, so a condition is not joined with and unless this is set.
     */
    private boolean andFlag;

    public String getColName() {
        return colName;
    }

    public void setColName(String colName) {
        this.colName = colName;
    }

    public String getColType() {
        return colType;
    }

    public void setColType(String colType) {
        this.colType = colType;
    }

    public String getOpt() {
        return opt;
    }

    public void setOpt(String opt) {
        this.opt = opt;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public String getPre() {
        return pre == null ? "" : pre;
    }

    public void setPre(String pre) {
        this.pre = pre;
    }

    public String getSuf() {
        return suf == null ? "" : suf;
    }

    public void setSuf(String suf) {
        this.suf = suf;
    }

    public boolean isAndFlag() {
        return andFlag;
    }

    public void setAndFlag(boolean andFlag) {
        this.andFlag = andFlag;
    }
}

package ixrano.platform6.eformclient.service;

/**
 * Each subclass supplies its own lookup from field key to return value.
 */
public abstract class EformLinkage {
    /**
     *  获取返回值对象
     * @param key 字段id 对应数据库表的字段名称
     */
    public abstract Object getReturnValue(String key);
}

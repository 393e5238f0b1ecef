/*
 * Holds a PageParameter, the type PageHelper.startPage takes, and a filter object of any type.
 * Both are null until set, for example by JSON mapping.
 */
package ixrano.platform6.core.rest.msg;

import java.io.Serializable;

/**
 * 分页查询请求：分页参数和查询条件
 */
public class QueryReqBean<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    private PageParameter pageParameter;

    private T searchParams;

    public PageParameter getPageParameter() {
        return pageParameter;
    }

    public void setPageParameter(PageParameter pageParameter) {
        this.pageParameter = pageParameter;
    }

    public T getSearchParams() {
        return searchParams;
    }

    public void setSearchParams(T searchParams) {
        this.searchParams = searchParams;
    }
}

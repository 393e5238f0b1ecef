/*
 * Reply envelope for paged queries that pairs a Page of rows with a PageParameter, which setResult
 * fills from that Page.
 */
package ixrano.platform6.core.rest.msg;

import ixrano.platform6.core.mybatis.pagehelper.Page;

import java.io.Serializable;

/**
 * 分页查询结果：当前页数据和分页信息
 */
public class QueryRespBean<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Starts with defaults, so it is not null unless it is replaced.
     */
    private PageParameter pageParameter = new PageParameter();

    private Page<T> result;

    public PageParameter getPageParameter() {
        return pageParameter;
    }

    public void setPageParameter(PageParameter pageParameter) {
        this.pageParameter = pageParameter;
    }

    public Page<T> getResult() {
        return result;
    }

    /**
     * 设置结果的同时，按结果的分页信息填写pageParameter
     */
    public void setResult(Page<T> result) {
        this.result = result;
        // A Page made with the public constructor has pageNum 0 and leaves pageParameter as it is.
        // The total is narrowed to int.
        if (result != null && result.getPageNum() > 0) {
            pageParameter.setPage(result.getPageNum());
            pageParameter.setRows(result.getPageSize());
            pageParameter.setTotalCount((int) result.getTotal());
            pageParameter.setTotalPage(result.getPages());
        }
    }
}

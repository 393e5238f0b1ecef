/*
 * Paging request and reply: page and rows go in, and QueryRespBean.setResult fills totalPage and
 * totalCount after a paged query.
 */
package ixrano.platform6.core.rest.msg;

import java.io.Serializable;

/**
 * 分页参数：页码从1开始
 */
public class PageParameter implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The defaults give the first page of 10 rows when the client sends none.
     */
    private int page = 1;

    private int rows = 10;

    private int totalPage;

    /**
     * Stored as an int, so QueryRespBean narrows the long total to fit.
     */
    private int totalCount;

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getRows() {
        return rows;
    }

    public void setRows(int rows) {
        this.rows = rows;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
}

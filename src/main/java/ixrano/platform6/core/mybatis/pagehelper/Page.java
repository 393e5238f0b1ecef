/*
 * ArrayList of the current page's rows plus paging numbers. PageHelper fills it through the
 * package-private constructor and setTotal, and QueryRespBean reads them.
 */
package ixrano.platform6.core.mybatis.pagehelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 分页查询结果：当前页数据，并带有页码、每页行数和总数
 */
public class Page<E> extends ArrayList<E> {

    private static final long serialVersionUID = 1L;

    private int pageNum;

    private int pageSize;

    private long total;

    /**
     * The public form leaves pageNum at 0, which QueryRespBean treats as not paged.
     */
    public Page() {
    }

    Page(int pageNum, int pageSize) {
        this.pageNum = pageNum;
        this.pageSize = pageSize;
    }

    public List<E> getResult() {
        return this;
    }

    public int getPageNum() {
        return pageNum;
    }

    public int getPageSize() {
        return pageSize;
    }

    public long getTotal() {
        return total;
    }

    void setTotal(long total) {
        this.total = total;
    }

    public int getPages() {
        // Ceiling division: total 25 with pageSize 10 gives (25 + 9) / 10 = 3. A pageSize of 0
        // gives 0.
        return pageSize > 0 ? (int) ((total + pageSize - 1) / pageSize) : 0;
    }
}

/*
 * Calls the clear methods of Dbs and PageHelper when each servlet request ends, so a reused thread
 * does not carry these per-thread settings into its next request.
 */
package ixrano.platform6.core.web;

import ixrano.platform6.core.dao.dynamicdatasource.Dbs;
import ixrano.platform6.core.mybatis.pagehelper.PageHelper;

import javax.servlet.ServletRequestEvent;
import javax.servlet.ServletRequestListener;

/**
 * 请求结束时清除本线程的数据源选择和分页设置
 */
public class RequestEndListener implements ServletRequestListener {

    @Override
    public void requestInitialized(ServletRequestEvent event) {
    }

    @Override
    public void requestDestroyed(ServletRequestEvent event) {
        Dbs.clear();
        PageHelper.clearPage();
    }
}

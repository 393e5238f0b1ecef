/*
 * Reads dictionary entries through DictionaryDao, either as one page or as a full list, filtered
 * by a search-parameter map and a dictionary unique code. Both methods log any failure and rethrow
 * it as a DaoException that keeps the original message and cause.
 */
package ixrano.platform6.eformclient.service.impl;

import ixrano.platform6.core.exception.DaoException;
import ixrano.platform6.core.mybatis.pagehelper.Page;
import ixrano.platform6.core.mybatis.pagehelper.PageHelper;
import ixrano.platform6.core.rest.msg.QueryReqBean;
import ixrano.platform6.core.rest.msg.QueryRespBean;
import ixrano.platform6.eformclient.dao.DictionaryDao;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DictionaryService implements Serializable {

    private static final Logger LOGGER = LoggerFactory.getLogger(DictionaryService.class);

    private static final long serialVersionUID = 1L;

    @Autowired
    private DictionaryDao dictionaryDao;

    public QueryRespBean<Map<String, Object>> searchDictionaryByPage(QueryReqBean<Map<String, Object>> queryReqBean, String dicUniqueCode){
        try {
            // startPage is called right before the DAO query, whose return type is Page, so the
            // paging taken from getPageParameter applies to that query.
            PageHelper.startPage(queryReqBean.getPageParameter());
            Map<String, Object> searchParams = queryReqBean.getSearchParams();
            Page<Map<String,Object>> dataList =  dictionaryDao.searchDictionaryByPage(searchParams,dicUniqueCode);
            QueryRespBean<Map<String, Object>> queryRespBean = new QueryRespBean<>();
            queryRespBean.setResult(dataList);
            return queryRespBean;
        } catch (Exception e) {
            LOGGER.error("searchEpEmployeeExitApplyByPage出错：", e);
            throw new DaoException(e.getMessage(), e);
        }
    }

    public List<Map<String, Object>> searchDictionary( Map<String, Object> searchParams,String dicUniqueCode){
        try {
            // Unlike searchDictionaryByPage, this method starts no paging, so the DAO's list is
            // returned as it stands.
            return dictionaryDao.searchDictionaryList(searchParams,dicUniqueCode);
        } catch (Exception e) {
            LOGGER.error("searchEpEmployeeExitApplyByPage出错：", e);
            throw new DaoException(e.getMessage(), e);
        }
    }


}

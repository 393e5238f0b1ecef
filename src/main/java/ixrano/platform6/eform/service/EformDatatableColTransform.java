/*
 * Callback contract that maps one raw data row to a display-ready map.
 */
package ixrano.platform6.eform.service;

import java.util.Map;

/**
 * 子表列的自定义转换类：把一行数据转换为显示用的数据
 */
public interface EformDatatableColTransform {

    Map<String, Object> transform(Map row);
}

/*
 * Converts a stored column value into the value shown to users.
 */
package ixrano.platform6.eformbpms.view.service;

/**
 * 列值的转换类：把存储的值转换为显示的值
 */
public interface TransferColInterface {

    String transfer(String value);
}

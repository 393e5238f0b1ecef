/*
 * Contract that computes a string result from a JSON string and a parameter map.
 */
package ixrano.platform6.eformbpms.service;

import java.util.Map;

/**
 * Describe: sap函数接口类
 */
public interface CalculateValue {
    String doCalculate(String json, Map parameterMap);

}

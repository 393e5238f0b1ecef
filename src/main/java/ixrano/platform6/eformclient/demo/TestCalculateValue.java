package ixrano.platform6.eformclient.demo;

import ixrano.platform6.eformbpms.service.CalculateValue;

import java.util.Map;

/**
 * 测试自定义控件计算结果
 */
public class TestCalculateValue implements CalculateValue{

	/**
	 * @param domId dom对象ID
	 * @param pageParams 页面数据
	 */
	@Override
	public String doCalculate(String domId, Map pageParams) {
		// Ignores domId and pageParams, so every control gets this same fixed text.
		return "控件计算测试值";
	}

}

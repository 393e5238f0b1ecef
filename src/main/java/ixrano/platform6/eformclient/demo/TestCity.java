/*
 * Returns the child entries for region codes: getReturnValue scans the incoming value for six
 * fixed codes and adds two key/value maps for each code it finds. Provinces (BJ, SH) and districts
 * (HD, CY, HP, XH) are handled by the same method, with no shared state between calls.
 */
package ixrano.platform6.eformclient.demo;

import ixrano.platform6.eformclient.service.EformLinkage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TestCity extends  EformLinkage{

	@Override
	public Object getReturnValue(String value) {
		// The list starts empty, so a value that matches no code yields an empty list, not null. A
		// null value throws NullPointerException at the first contains call.
		List<Map<String,String>> backList = new ArrayList<Map<String, String>>();
		// Each check uses contains rather than equals, and the checks are independent, so matches
		// build up in check order: for "BJ|HD" the list holds HD, CY, XYL and ZCL.
		if (value.contains("BJ")) {
			// Each entry is a map with exactly two keys: key holds the child code and value holds
			// the display label.
			Map<String,String> backMap = new HashMap<String, String>();
			backMap.put("key","HD");
			backMap.put("value","海淀区");

			Map<String,String> backMap2 = new HashMap<String, String>();
			backMap2.put("key","CY");
			backMap2.put("value","朝阳区");

			backList.add(backMap);
			backList.add(backMap2);
		}
		// HD, returned above as a child of BJ, is checked here too, so a returned key can be
		// passed back in to get the next level.
		if (value.contains("HD")) {
			Map<String,String> backMap = new HashMap<String, String>();
			backMap.put("key","XYL");
			backMap.put("value","学院路");

			Map<String,String> backMap2 = new HashMap<String, String>();
			backMap2.put("key","ZCL");
			backMap2.put("value","知春路");

			backList.add(backMap);
			backList.add(backMap2);
		}
		if (value.contains("CY")) {
			Map<String,String> backMap = new HashMap<String, String>();
			backMap.put("key","GM");
			backMap.put("value","国贸");

			Map<String,String> backMap2 = new HashMap<String, String>();
			backMap2.put("key","WJ");
			backMap2.put("value","望京");

			backList.add(backMap);
			backList.add(backMap2);
		}
		if (value.contains("SH")) {
			Map<String,String> backMap = new HashMap<String, String>();
			backMap.put("key","HP");
			backMap.put("value","黄浦区");

			Map<String,String> backMap2 = new HashMap<String, String>();
			backMap2.put("key","XH");
			backMap2.put("value","徐汇区");

			backList.add(backMap);
			backList.add(backMap2);
		}
		if (value.contains("HP")) {
			Map<String,String> backMap = new HashMap<String, String>();
			backMap.put("key","NJL");
			backMap.put("value","南京路");

			Map<String,String> backMap2 = new HashMap<String, String>();
			backMap2.put("key","RML");
			backMap2.put("value","人民路");

			backList.add(backMap);
			backList.add(backMap2);
		}
		if (value.contains("XH")) {
			Map<String,String> backMap = new HashMap<String, String>();
			backMap.put("key","YBL");
			backMap.put("value","迎宾路");

			Map<String,String> backMap2 = new HashMap<String, String>();
			backMap2.put("key","TYL");
			backMap2.put("value","体育路");

			backList.add(backMap);
			backList.add(backMap2);
		}
		return backList;
	}
}

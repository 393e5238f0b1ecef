/*
 * Returns four fixed entries with keys 1 to 4, whose labels are city names with the input value
 * appended. Every call builds the same list shape whatever the value is.
 */
package ixrano.platform6.eformclient.demo;

import ixrano.platform6.eformclient.service.EformLinkage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TestList extends EformLinkage {

    @Override
    public Object getReturnValue(String value) {
        List<Map<String,String>> backList = new ArrayList<Map<String, String>>();
        Map<String,String> backMap = new HashMap<String, String>();
        backMap.put("key","1");
        // String concatenation turns a null value into the text "null", so "北京"+null gives
        // "北京null" and does not fail.
        backMap.put("value","北京"+value);

        Map<String,String> backMap2 = new HashMap<String, String>();
        backMap2.put("key","2");
        backMap2.put("value","上海"+value);

        Map<String,String> backMap3 = new HashMap<String, String>();
        backMap3.put("key","3");
        backMap3.put("value","广州"+value);

        Map<String,String> backMap4 = new HashMap<String, String>();
        backMap4.put("key","4");
        backMap4.put("value","深圳"+value);

        // The order of adds to the ArrayList fixes the returned order, 1 through 4.
        backList.add(backMap);
        backList.add(backMap2);
        backList.add(backMap3);
        backList.add(backMap4);
        return backList;
    }
}

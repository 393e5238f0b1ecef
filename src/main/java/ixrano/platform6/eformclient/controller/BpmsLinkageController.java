/*
 * setLinkageValue loads an EformLinkage implementation named by the request and returns the JSON
 * of its getReturnValue result. getLinkageValue builds an option list either from a parameterised
 * SQL query or from a lookup type. getParamValue resolves that SQL's placeholders from the
 * selected value or the page parameters. Option lists and problems reach the view as list or error
 * model entries.
 */
package ixrano.platform6.eformclient.controller;

import ixrano.platform6.api.session.SessionHelper;
import ixrano.platform6.api.syslookup.SysLookupAPI;
import ixrano.platform6.api.syslookup.dto.SysLookupSimpleVo;
import ixrano.platform6.commons.utils.JsonHelper;
import ixrano.platform6.eformclient.service.EformLinkage;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.CookieValue;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping(value="/eform/linkage")
public class BpmsLinkageController {
	private static Logger logger = LoggerFactory.getLogger(BpmsLinkageController.class);
	@Autowired
	private  SysLookupAPI lookupAPI;
	@Autowired
	private  JdbcTemplate jdbc;
	@RequestMapping(value="/setLinkageValue")
	@ResponseBody
	public String setLinkageValue(HttpServletRequest request){
		String value = request.getParameter("value");
		String linkageImpl = request.getParameter("linkageImpl");
		String linkageResultType = request.getParameter("linkageResultType");
		Class<?> linkageImplClass =null;
		try {
			// The class is loaded without being initialised and must be a subclass of
			// EformLinkage, otherwise asSubclass throws ClassCastException. An unknown class name
			// becomes IllegalArgumentException.
			linkageImplClass = Class.forName(linkageImpl, false, EformLinkage.class.getClassLoader()).asSubclass(EformLinkage.class);
		} catch (ClassNotFoundException e1) {
			throw new IllegalArgumentException("联动实现类不存在：" + linkageImpl, e1);
		}
		Object linkageImplInstance = null;
		try {
			// newInstance uses the class's no-argument constructor.
			linkageImplInstance = linkageImplClass.newInstance();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		Object result = null;
		try {
			// Types 1 and 2 both call getReturnValue(String) with the request value. Any other
			// type leaves result null when it is serialised.
			if(linkageResultType.equals("1")){
				result = linkageImplClass.getMethod("getReturnValue", String.class).invoke(linkageImplInstance, value);
			}
			//2：Java类
			if(linkageResultType.equals("2")){
				result = linkageImplClass.getMethod("getReturnValue", String.class).invoke(linkageImplInstance, value);
			}
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			// An exception thrown inside getReturnValue is rethrown wrapped in
			// IllegalStateException.
			throw new IllegalStateException(e.getCause());
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		return JsonHelper.getInstance().writeValueAsString(result);
	}
	@RequestMapping(value="/getLinkageValue")
	public ModelAndView getLinkageValue(HttpServletRequest request, @CookieValue(value = "P_L_CODE", defaultValue = "zh_CN") String langcode ){
		//从request中获取属性
		ModelAndView mav = new ModelAndView();
		String value = request.getParameter("value");
		Map pageParams = JsonHelper.getInstance().readValue(request.getParameter("pageParams"),Map.class);
		String linkageResult = request.getParameter("linkageResult");
		// A linkageResult containing "select " in lower or upper case is treated as SQL; anything
		// else is treated as a lookup type code.
		if(linkageResult.contains("select ")||linkageResult.contains("SELECT ")){
			String regex = "#\\{(.*?)\\}";
	        Pattern pattern = Pattern.compile(regex);
	        Matcher matcher = pattern.matcher(linkageResult);
	        StringBuffer sb = new StringBuffer(); 
	        List<Object> args = new ArrayList<Object>();
	        // Each #{name} placeholder becomes ? and its resolved value is bound in the same
	        // order. For example, "a = #{value} and b = #{pageParams.GovernCode}" runs as "a = ?
	        // and b = ?" with the selected value and the GovernCode page parameter as arguments.
	        while(matcher.find()){
	            String para = matcher.group(1).trim();
	            String sqlValue = getParamValue(para,value,pageParams);
	            //参数值作为绑定变量传入，不拼进SQL
	            args.add(sqlValue);
	            matcher.appendReplacement(sb, "?");
	        }
	        matcher.appendTail(sb);
	        try {
    			List<Map<String,Object>> list = jdbc.queryForList(sb.toString(), args.toArray());
    			if(list!=null&&list.size()>0)
    			{
    				//验证sql查询结果数量/格式
        			for(Map<String,Object> map:list){
        				// Every row must have exactly two columns, named KEY and VALUE as
        				// returned. Matching rows also gain lookupCode and lookupName copies of
        				// those two values.
        				if(map.size()!=2){
        					mav.addObject("error","联动控件:sql查询语句错误，只允许包含两个查询字段！");
    						return mav;
        				}
    					if(map.containsKey("KEY")&&map.containsKey("VALUE")){
    						map.put("lookupCode", map.get("KEY"));
    						map.put("lookupName", map.get("VALUE"));
    					}else{
    						mav.addObject("error","联动控件:sql查询语句错误，没有包含名为key和value的字段！");
    						return mav;
    					}
	        		}
    				mav.addObject("list",list);
    			}
    			else{
    				// An empty result, like a query error, returns only an error entry with no
    				// list.
    				mav.addObject("error","联动控件:无返回值！");
					return mav;
    			}
    		} catch (Exception e) {
    			logger.error(e.getMessage(),e);
    			mav.addObject("error","联动控件:sql查询语句错误，请检查！");
    			return mav;
    		}
		}
		else{
			// Lookup entries are fetched for the current application and the cookie language,
			// which defaults to zh_CN.
			Collection<SysLookupSimpleVo> lookuplist = lookupAPI.getLookUpListByType(linkageResult, SessionHelper.getApplicationId(), langcode);
			if(lookuplist!=null&&lookuplist.size()!=0)
			{
				mav.addObject("list", lookuplist);
			}
			else{
				mav.addObject("error","联动控件:通用代码["+linkageResult+"]不存在，请检查！");
				return mav;
			}
		}
		return mav;
	}
	/***
	 * 根据动态sql参数名查找参数值
	 * @param paraname
	 * @param value
	 * @param pageParams
	 * @return
	 */
	private String getParamValue(String paraname,String value,Map pageParams){
		//判断是否是当前选择值
		if("value".equals(paraname)){
			// The name value stands for the currently selected value.
			return value;
		}
		//解析类似pageParams.GovernCode这样的参数 当前只支持pageParams参数
		String[] split = paraname.split("\\.");
		// Dotted names starting with pageParams walk nested maps one key at a time. For example,
		// pageParams.GovernCode with page params {GovernCode: G1} returns G1, and a null leaf
		// returns null.
		Map map = new HashMap(pageParams);
		if(split.length>1){
			for(int i=1;i<split.length;i++ ){
				// Any other prefix, a missing key or a name without a dot returns the placeholder
				// name itself as the bound value.
				if(map.containsKey(split[i])&&"pageParams".equals(split[0])){
					if(i==split.length-1)
						return map.get(split[i]) == null ? null : map.get(split[i]).toString();
					else
						map = (Map)map.get(split[i]);
				}
				else
					return paraname;
			}
		}
		else
			return paraname;
		return paraname;
	}
}

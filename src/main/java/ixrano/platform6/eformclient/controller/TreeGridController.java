/*
 * Serves tree-grid rows for form views by turning request parameters into a query map and passing
 * it to TreeGridService. gettree loads the children of a node at a given level, with optional
 * keyword search, sorting and workflow filtering. getTreeGridExtData loads extra data for one id
 * and uses the same filter parsing. Both parse the "param" and "comparameter" JSON with a
 * yyyy-MM-dd date format and nest the comparison map under "comparaMap". When isbpm is "Y", both
 * also add bpmtype "my" and the login user id.
 */
package ixrano.platform6.eformclient.controller;

import ixrano.platform6.api.session.SessionHelper;
import ixrano.platform6.api.syspermissionresource.permissionanalysis.core.support.LoaderConstant;
import ixrano.platform6.commons.utils.JsonHelper;
import ixrano.platform6.eformclient.service.impl.TreeGridService;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fasterxml.jackson.core.type.TypeReference;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.ServletRequestUtils;
import org.springframework.web.bind.annotation.CookieValue;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 树形表格表单
 * 
 * @名称 TreeGridController
 */
@Controller
@Scope("prototype")
@RequestMapping(value = "eform/treeGridController")
public class TreeGridController implements LoaderConstant {

	private static final Logger logger = LoggerFactory.getLogger(TreeGridController.class);

	@Autowired
	private TreeGridService treeGridService;

	/**
	 * <p>
	 * 描述：根据父节点id去查询子节点的数据
	 * </P>
	 * @param request
	 */
	@RequestMapping(value = "/gettree/{level}")
	public @ResponseBody JSONObject getTreeGridDataByParentId(final HttpServletRequest request,@PathVariable("level") int level,
			@CookieValue(value = "P_L_CODE", defaultValue = "zh_CN") String langcode) {
        String isSearch = request.getParameter("isSearch");   //是否为树形查询
		String parentid = request.getParameter("nodeid");     //父ID
		String n_level = request.getParameter("n_level");
		String rootid = request.getParameter("rootid");
		String viewid = request.getParameter("viewid");
		String tableComponentid =  request.getParameter("tableComponentid");
		String isbpm = request.getParameter("isbpm");
		String version = request.getParameter("version");                                
		// The permission clause passed to the service is fixed to the always-true condition 1=1.
		String sqlPermission = "1=1";

		String json = ServletRequestUtils.getStringParameter(request, "param", "");
		String keyWord = ServletRequestUtils.getStringParameter(request, "keyWord", "");
		// 排序字段
		String sord = ServletRequestUtils.getStringParameter(request, "sord", "");
		String sidx = ServletRequestUtils.getStringParameter(request, "sidx", "");
		String pid = ServletRequestUtils.getStringParameter(request, "pid", "");
		String comparameter = ServletRequestUtils.getStringParameter(request, "comparameter", "");
		String orderBy = "";
		// Only asc or desc, in any case, survive as the sort direction, and sidx must consist of
		// letters, digits, underscores or dots. E.g. sidx "name" with sord "DESC" gives "name
		// DESC", sord "up" gives "name ", and sidx "name desc" gives no ordering.
		if (!"asc".equalsIgnoreCase(sord) && !"desc".equalsIgnoreCase(sord)) {
			sord = "";
		}
		if( sidx != null && !"".equals(sidx) && sidx.matches("[A-Za-z0-9_.]+")){
			orderBy = sidx+" "+sord;
		}
		// A non-empty keyWord replaces the param JSON as the filter and later switches the join of
		// the conditions from And to Or.
		if(!"".equals(keyWord)){
			json = keyWord;
		}
		Map<String, Object> param = new HashMap<String, Object>();
		if (json != null && !"".equals(json)) {
			// 查询条件
			DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			param = JsonHelper.getInstance().readValue(json, dateFormat, new TypeReference<Map<String, Object>>() {});
		}
		
		//比较条件
		Map<String, Object> comparaMap = new HashMap<>();
		if(StringUtils.isNotEmpty(comparameter)){
			DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			comparaMap = JsonHelper.getInstance().readValue(comparameter, dateFormat, new TypeReference<Map<String, Object>>() {});
			param.put("comparaMap", comparaMap);
		}
		
		// A missing or empty isbpm returns an empty object with no rows key; any value other than
		// "Y" queries without the user filter.
		if(StringUtils.isEmpty(isbpm)){
			return new JSONObject();
		}else if (isbpm.equals("Y")) {
			param.put("bpmtype","my");
			param.put("currUserId", SessionHelper.getLoginSysUserId(request));
		}
		int nowLevel = 0;
		// Without rootid the root is "-1". nowLevel stays 0 unless n_level is given, and a
		// non-numeric n_level throws NumberFormatException before the query runs.
		if (StringUtils.isEmpty(rootid)) {
			rootid = "-1";
		}
		if (StringUtils.isNotEmpty(n_level)) {
			nowLevel = Integer.parseInt(n_level);
		}
		JSONArray ja = new JSONArray();
		JSONObject jo = new JSONObject();
		// 构造界面字段信息
		List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
		try {
			String andOr = "And";
			if(keyWord!= null && !"".equals(keyWord)){
				andOr = "Or";
			}
			dataList = treeGridService.seletTreeGridData(param,orderBy,viewid,tableComponentid,andOr,pid,langcode,isbpm,SessionHelper.getCurrentOrgIdentity(),sqlPermission,version,parentid,rootid,level,nowLevel,isSearch);

		} catch (Exception ex) {
			// Any service failure yields an empty object with no rows key, so the client sees no
			// children rather than an error.
			logger.error(ex.getMessage());
			ex.printStackTrace();
			return jo;
		}
		// Rows go under "rows" in the order the service returned them.
		ja.addAll(dataList);
		jo.put("rows", ja);
		return jo;

	}
	
	@RequestMapping(value = "/getTreeGridExtData")
	public @ResponseBody List<Map<String, Object>> getTreeGridExtData(final HttpServletRequest request,
			@CookieValue(value = "P_L_CODE", defaultValue = "zh_CN") String langcode) {
		String viewid = request.getParameter("viewid");
		String tableComponentid =  request.getParameter("tableComponentid");
		String isbpm = request.getParameter("isbpm");
		String version = request.getParameter("version");
		String id = request.getParameter("id");
		
		String json = ServletRequestUtils.getStringParameter(request, "param", "");
		String comparameter = ServletRequestUtils.getStringParameter(request, "comparameter", "");
		
		Map<String, Object> param = new HashMap<String, Object>();
		if (json != null && !"".equals(json)) {
			// 查询条件
			DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			param = JsonHelper.getInstance().readValue(json, dateFormat, new TypeReference<Map<String, Object>>() {});
		}
		
		//比较条件
		Map<String, Object> comparaMap = new HashMap<>();
		if(StringUtils.isNotEmpty(comparameter)){
			DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			comparaMap = JsonHelper.getInstance().readValue(comparameter, dateFormat, new TypeReference<Map<String, Object>>() {});
			param.put("comparaMap", comparaMap);
		}
		
		// Unlike gettree, a missing isbpm does not end the request here; it is passed on to the
		// service as is.
		if ("Y".equals(isbpm)) {
			param.put("bpmtype","my");
			param.put("currUserId", SessionHelper.getLoginSysUserId(request));
		}
		// 构造界面字段信息
		List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
		try {
			dataList = treeGridService.getTreeGridExtData(param,viewid,tableComponentid,langcode,isbpm,SessionHelper.getCurrentOrgIdentity(),version,id);
		} catch (Exception ex) {
			// Failures are rethrown as IllegalStateException with the original cause, so the error
			// reaches the caller instead of an empty list.
			logger.error(ex.getMessage());
			ex.printStackTrace();
			throw new IllegalStateException(ex.getMessage(), ex);
		}
		return dataList;

	}

}

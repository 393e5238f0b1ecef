/*
 * Serves the DemoEquip pages and their data operations through Spring MVC. A page request returns
 * the manage view and sets the base URL of the operation endpoints. The grid calls the paged
 * query. The edit or view page loads one record by id. Save inserts the record when its id is
 * empty and updates it otherwise. Delete removes a batch of ids. Save and delete report their
 * outcome in a "flag" model entry instead of throwing. With prototype scope, Spring creates a new
 * controller instance on each lookup.
 */
package ixrano.platform6.eform.tutorial.demoequip.controller;

import ixrano.platform6.api.syspermissionresource.permissionanalysis.core.support.LoaderConstant;
import ixrano.platform6.commons.utils.JsonHelper;
import ixrano.platform6.core.dao.dynamicdatasource.Dbs;
import ixrano.platform6.core.properties.PlatformConstant;
import ixrano.platform6.core.rest.msg.PageParameter;
import ixrano.platform6.core.rest.msg.QueryReqBean;
import ixrano.platform6.core.rest.msg.QueryRespBean;
import ixrano.platform6.eform.tutorial.demoequip.dto.DemoEquipDTO;
import ixrano.platform6.eform.tutorial.demoequip.service.DemoEquipService;

import com.fasterxml.jackson.core.type.TypeReference;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.ServletRequestUtils;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

/**
 * DemoEquip控制器
 */
@Controller
@Scope("prototype")
@RequestMapping("/eform/tutorial/demoequip/DemoEquipController")
public class DemoEquipController implements LoaderConstant {
	/** 实例化日志对象 */
	private static final Logger logger = LoggerFactory.getLogger(DemoEquipController.class);
	
	/**
	 * Handles all queries, saves and deletes for this controller.
	 */
	@Autowired
	private DemoEquipService service;

	/**
	 * 跳转到  操作数据类型查询维护界面
	 * 
	 * @param request
	 * @param response
	 * @return
	 */
	@RequestMapping( value = "DemoEquipInfo")
	public ModelAndView toDemoEquip(HttpServletRequest request, HttpServletResponse response) {
		ModelAndView mav = new ModelAndView();
		// The page view name is fixed.
		mav.setViewName("avicit/platform6/eform/tutorial/demoequip/DemoEquipManage");
		// The page uses this request attribute as the prefix when it calls the operation
		// endpoints.
		request.setAttribute("url", "platform/eform/tutorial/demoequip/DemoEquipController/operation/");
		return mav;
	}
	/**
     * <p>Description： 分页查询DemoEquip数据
     * @param pageParameter
     * @param request
     * @return map
	 */
	@RequestMapping("/operation/getDemoEquipsByPage")
	@ResponseBody
	public Map<String, Object> togetDemoEquipByPage(PageParameter pageParameter,HttpServletRequest request) {
		// Starts from the paging values bound from the request. Search criteria are added only
		// when a "param" JSON is sent.
		QueryReqBean<DemoEquipDTO> queryReqBean = new QueryReqBean<>();
		queryReqBean.setPageParameter(pageParameter);
		Map<String, Object> map = new HashMap<String, Object>();
		// Missing parameters default to "", so the checks below never see null from these two
		// reads.
		String json = ServletRequestUtils.getStringParameter(request, "param", "");
		// The request parameter is read as "sdfConditons", and that extra condition string is
		// passed on to the service.
		String sfnConditions = ServletRequestUtils.getStringParameter(request, "sdfConditons", "");
		DemoEquipDTO param = null;
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		QueryRespBean<DemoEquipDTO> result = null;

		// An empty param means an unfiltered search. Dates inside the JSON are parsed as
		// yyyy-MM-dd.
		if (json != null && !"".equals(json)) {
			param = JsonHelper.getInstance().readValue(json, dateFormat, new TypeReference<DemoEquipDTO>() {});
			queryReqBean.setSearchParams(param);
		}
		try {
			// Selects the data source by its key before the query, and the next lines reset that
			// selection after the search.
			Dbs.setDbType("56199d340133eee11080c73251021e35");
			result = service.searchDemoEquipByPage(queryReqBean, sfnConditions);
			Dbs.clear();
		} catch (Exception ex) {
			// On failure the caller receives only an "error" entry, with no total or rows.
			logger.error(ex.getMessage());
			ex.printStackTrace();
			map.put("error", ex.getMessage());
			return map;
		}
		for (DemoEquipDTO dto : result.getResult()) {
		}
		// "total" and "rows" are the two keys the grid reads.
		map.put("total", result.getPageParameter().getTotalCount());
		map.put("rows", result.getResult());
		logger.debug("成功获取SysLookupType分页数据");
		return map;
	}
	
	/**
	 * 通过主键ID跳转到编辑操作界面 type：op/view
	 * 
	 * @param type
	 * @param id
	 * @param request
	 * @return mav
	 * @throws Exception
	 */
	@RequestMapping("/operation/{type}/{id}")
	public ModelAndView toOpertionPage(@PathVariable String type, @PathVariable String id, HttpServletRequest request)
			throws Exception {
		ModelAndView mav = new ModelAndView();
		// The literal text "null" marks a new record, so no lookup is done and no DTO attribute is
		// set.
		if (!"null".equals(id)) {
			DemoEquipDTO dto = service.queryDemoEquipByPrimaryKey(id);
			request.setAttribute("demoEquipDTO", dto);
		}
		// The view is chosen by suffix. For example, type "Edit" gives the view
		// ".../DemoEquipEdit".
		mav.setViewName("avicit/platform6/eform/tutorial/demoequip/DemoEquip" + type);
		return mav;
	}

	/**
	 * 保存DemoEquipDTO
	 * 
	 * @param request
	 * @return mav
	 */
	@RequestMapping(value = "/operation/save", method = { RequestMethod.POST })
	public ModelAndView toSaveDemoEquipDTO(HttpServletRequest request) {
		ModelAndView mav = new ModelAndView();
		// Missing data becomes "", and the JSON read then fails into the catch block with a
		// failure flag.
		String jsonData = ServletRequestUtils.getStringParameter(request, "data", "");
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		try {
			DemoEquipDTO demoEquipDTO = JsonHelper.getInstance().readValue(jsonData, dateFormat,
					new TypeReference<DemoEquipDTO>() {});
			// 新增ID为空，修改ID不为空
			if (StringUtils.isEmpty(demoEquipDTO.getId())) {
				// With no id this is an insert. Otherwise updateDemoEquipSensitive updates the
				// existing record.
				service.insertDemoEquip(demoEquipDTO);
			} else {
				service.updateDemoEquipSensitive(demoEquipDTO);
			}
			mav.addObject("flag", PlatformConstant.OpResult.success);
		} catch (Exception ex) {
			// Errors are logged at debug level only and returned to the caller through "error" and
			// "flag".
			logger.debug(ex.getMessage());
			mav.addObject("error", ex.getMessage());
			mav.addObject("flag", PlatformConstant.OpResult.failure);
		}
		return mav;
	}

	/**
	 * 删除DemoEquipDTO信息
	 * 
	 * @param ids
	 * @param request
	 * @return mav
	 */
	@RequestMapping(value = "/operation/delete", method = { RequestMethod.POST })
	public ModelAndView toDeleteDemoEquipDTO(@RequestBody String[] ids, HttpServletRequest request) {
		ModelAndView mav = new ModelAndView();
		try {
			// The ids come from the JSON array in the request body, and the whole array goes to
			// the service in a single call.
			service.deleteDemoEquipByIds(ids);
			mav.addObject("flag", PlatformConstant.OpResult.success);
		} catch (Exception ex) {
			logger.debug(ex.getMessage());
			mav.addObject("error", ex.getMessage());
			mav.addObject("flag", PlatformConstant.OpResult.failure);
		}
		return mav;
	}

	/**
	 * @Description    模态框调用模板
	 * @param request
	 * @return mav
	 */
	@RequestMapping( value = "/toDialog")
	public ModelAndView toDialog(HttpServletRequest request) {
		ModelAndView mav = new ModelAndView();
		// Opens the dialog template and passes the backValue request parameter back unchanged, or
		// null if it is absent.
		mav.setViewName("avicit/platform6/eform/tutorial/addLookup");
		String backValue = request.getParameter("backValue");
		mav.addObject("backValue",backValue);
		return mav;
	}
	

}

/*
 * Builds a portal view model with counts of the current org's menus and form workflow items. Menus
 * come from MenuAPI and are filtered to active entries that have a URL, then split into two groups
 * by URL. The two workflow lists come from BusinessAPI.getFormWF and are published unchanged, each
 * with its size.
 */
package ixrano.platform6.eformclient.controller;

import ixrano.platform6.api.bpmbusiness.BusinessAPI;
import ixrano.platform6.api.session.SessionHelper;
import ixrano.platform6.api.sysmenu.MenuAPI;
import ixrano.platform6.api.sysmenu.dto.MenuDto;
import ixrano.platform6.core.rest.client.RestClientConfig;
import ixrano.platform6.eformclient.annotation.GrantEformCom;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.CookieValue;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.ModelAndView;

/**
 * @Description: 用于统计应用待办及我的申请、我的待办模块的个数显示
 * @Title: BpmsStatisticsController
 */
@GrantEformCom
@Controller
@RequestMapping("/eform/bpmsStatisticsController")
public class BpmsStatisticsController{

	@Autowired
	private MenuAPI menuapi;
	
	@Autowired
	private BusinessAPI wfapi;
	
	@RequestMapping(value = "/getEformModuleCount")
	public ModelAndView getEformModuleCount(HttpServletRequest request,@CookieValue(value = "P_L_CODE", defaultValue = "zh_CN") String langcode) throws Exception {
		ModelAndView mav= new ModelAndView();
		//取菜单总数
		List<MenuDto> cformMenus = new ArrayList<>();
		List<MenuDto> eformMenus = new ArrayList<>();
		// Menus are fetched for the configured system id, the org identity held in the session and
		// the P_L_CODE cookie language, which defaults to zh_CN.
		List<MenuDto> menus = menuapi.getAllMenuPortal(RestClientConfig.systemid,SessionHelper.getCurrentOrgIdentity(request),langcode);
		for(MenuDto menu :menus){
			String menu_status = menu.getMenuStatus();
			String menu_url = menu.getMenuUrl();
			// A status of "0" or an empty URL drops the menu from every count; e.g. three menus
			// with statuses 1, 0 and 1, where one active menu has no URL, leave one counted menu.
			if("0".equals(menu_status) || StringUtils.isEmpty(menu_url)){
				continue;
			}
			// URLs containing bpmsCRUDClient go to the eform group, and every other remaining menu
			// goes to the common-form group.
			if(menu_url.contains("bpmsCRUDClient")){
				eformMenus.add(menu);
			}else{
				cformMenus.add(menu);
			}
		}
		//取流程待办数据
		Map<String, List<Map<String, Object>>> wf = wfapi.getFormWF();
		List<Map<String, Object>> Cformwf = wf.get("cformwf");
		List<Map<String, Object>> Eformwf = wf.get("eformwf");
		// allmenucount is the sum of the two groups, so menus skipped above are not included.
		mav.addObject("allmenucount",cformMenus.size() + eformMenus.size());
		mav.addObject("eformmenucount", eformMenus.size());
		mav.addObject("commonformcount",cformMenus.size());
		mav.addObject("commonform",cformMenus);
		mav.addObject("eformmenu",eformMenus);

		mav.addObject("eformwfcount", Eformwf.size());
		mav.addObject("cformwfcount", Cformwf.size());
		mav.addObject("cformwf",Cformwf);
		mav.addObject("eformwf",Eformwf);
		return mav;
	}
}

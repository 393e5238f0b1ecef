/*
 * Forwards custom-button requests for a form table to the "eform" REST service and returns JSON or
 * a view. Each handler builds a URL from RestClientConfig's eform host plus a fixed path, calls
 * RestClient and checks for retCode "200". The write handlers (save, saveScript, delete) share a
 * cache key of "platform6:eform:button:" plus a table id. They delete that key only after a 200
 * reply, so a failed call leaves the cached buttons in place. Write results are AjaxVO objects
 * serialised with Jackson.
 */
package ixrano.platform6.eformclient.controller;

import ixrano.platform6.commons.utils.JsonHelper;
import ixrano.platform6.core.redisCacheManager.CacheHelper;
import ixrano.platform6.core.rest.client.RestClient;
import ixrano.platform6.core.rest.client.RestClientConfig;
import ixrano.platform6.core.rest.msg.ResponseMsg;
import ixrano.platform6.eform.dto.EformCustomButton;
import ixrano.platform6.eformclient.vo.AjaxVO;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.GenericType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("/eform/custom")
public class EformButtonController {
	private static Logger logger = LoggerFactory.getLogger(EformButtonController.class);
	@ResponseBody
	@RequestMapping(value = "/list", method = RequestMethod.POST)
	public String list(String tableId) throws Exception{
		// A null or empty tableId skips the service call and returns "[]".
		ObjectMapper objectMapper = new ObjectMapper();
		if(!"".equals(tableId) && tableId != null) {
			EformCustomButton entity = new EformCustomButton();
			entity.setTableId(tableId);
			String restHost = RestClientConfig.getRestHost("eform");
			String restURL = restHost + "/api/platform6/eform/eformCustomButton/search/v1";
			// The anonymous GenericType subclass keeps the full generic type, so RestClient can
			// read the body as a typed list of buttons.
			ResponseMsg<List<EformCustomButton>> responseMsg =  RestClient.doPost(restURL,entity,new GenericType<ResponseMsg<List<EformCustomButton>>>(){});
			// A non-200 reply is only logged; whatever body it carries is still serialised and
			// returned.
			if(responseMsg.getRetCode().equals("200")){
				logger.debug("调用rest服务成功："+restURL);
			}else {
				logger.info("调用rest服务出错：:"+restURL+","+responseMsg.getRetCode()+","+responseMsg.getErrorDesc());
			}
			List<EformCustomButton> result = responseMsg.getResponseBody();
			return objectMapper.writeValueAsString(result);
		}else{
			return objectMapper.writeValueAsString(new ArrayList<EformCustomButton>());
		}
	}
	
	
	@ResponseBody
	@RequestMapping(value = "/save", method = RequestMethod.POST)
	public String save(final HttpServletRequest request,String data,String tableId) throws Exception {
		// The cache key is built from the tableId request parameter, not from any field of the
		// submitted items.
		String key = "platform6:eform:button:" + tableId;
		ObjectMapper objectMapper = new ObjectMapper();
		List<EformCustomButton> list = JsonHelper.getInstance().readValue(data, new TypeReference<List<EformCustomButton>>() {}) ;
		List<EformCustomButton> param = new ArrayList<EformCustomButton>();
		// Every submitted button is bound to the request's tableId and marked non-default, and the
		// whole list is saved in one call; an empty JSON array posts an empty list.
		for (final EformCustomButton item : list) {
			item.setTableId(tableId);
			item.setIsDefault("N");
			param.add(item);
		}
		String restHost = RestClientConfig.getRestHost("eform");
		String restURL = restHost + "/api/platform6/eform/eformCustomButton/savelist/v1";
		ResponseMsg<Integer> responseMsg =  RestClient.doPost(restURL,param,new GenericType<ResponseMsg<Integer>>(){});
		// On success the client gets AjaxVO(true,"",""); on failure the service's error
		// description becomes the message and the cache is left alone.
		if(responseMsg.getRetCode().equals("200")){
			logger.debug("调用rest服务成功："+restURL);
			// 清缓存
			CacheHelper.getInstance().del(key);
			return objectMapper.writeValueAsString(new AjaxVO(true,"",""));
		}else{
			logger.info("调用rest服务出错：:"+restURL+","+responseMsg.getRetCode()+","+responseMsg.getErrorDesc());
			return objectMapper.writeValueAsString(new AjaxVO(false,responseMsg.getErrorDesc(),""));
		}
	}
	
	@ResponseBody
	@RequestMapping(value = "/initScript", method = RequestMethod.GET)
	public ModelAndView initScript(final HttpServletRequest request,String id) {
		// The scriptAdd view always renders: when the service returns no button, for example on an
		// error reply or an unknown id, it gets an empty EformCustomButton instead of null.
		ModelAndView mv = new ModelAndView("avicit/platform6/eform/tabledefine/scriptAdd");
		String restHost = RestClientConfig.getRestHost("eform");
		String restURL = restHost +  "/api/platform6/eform/eformCustomButton/get/v1/" + id;
		ResponseMsg<EformCustomButton> responseMsg =  RestClient.doGet(restURL,new GenericType<ResponseMsg<EformCustomButton>>(){});
		if(responseMsg.getRetCode().equals("200")){
			logger.debug("调用rest服务成功："+restURL);
		}else{
			logger.info("调用rest服务出错：:"+restURL+","+responseMsg.getRetCode()+","+responseMsg.getErrorDesc());
		}
		EformCustomButton ecb = responseMsg.getResponseBody();
		if(ecb == null) {
			mv.addObject("entity",new EformCustomButton());
		}else {
			mv.addObject("entity", ecb);
		}
		return mv;
		
	}
	
	@ResponseBody
	@RequestMapping(value = "/saveScript", method = RequestMethod.POST)
	public String saveScript(final HttpServletRequest request, String str) throws Exception {
		ObjectMapper objectMapper = new ObjectMapper();
		// The whole button, including its tableId, comes from the posted JSON, and that tableId
		// also picks the cache entry to drop below.
		EformCustomButton entity = JsonHelper.getInstance().readValue(str, new TypeReference<EformCustomButton>() {});
		String restHost = RestClientConfig.getRestHost("eform");
		String restURL = restHost + "/api/platform6/eform/eformCustomButton/update/v1";
		ResponseMsg<Integer> responseMsg =  RestClient.doPost(restURL,entity,new GenericType<ResponseMsg<Integer>>(){});
		if(responseMsg.getRetCode().equals("200")){
			logger.debug("调用rest服务成功："+restURL);
		}else{
			logger.info("调用rest服务出错：:"+restURL+","+responseMsg.getRetCode()+","+responseMsg.getErrorDesc());
			return objectMapper.writeValueAsString(new AjaxVO(false,responseMsg.getErrorDesc(),""));
		}
		// The key comes from the submitted entity's table id. The entry is dropped and success
		// returned once the service has saved the script.
		String key = "platform6:eform:button:" + entity.getTableId();
		CacheHelper.getInstance().del(key);
		return objectMapper.writeValueAsString(new AjaxVO(true,"",""));
	}
	
	@ResponseBody
	@RequestMapping(value = "/delete", method = RequestMethod.POST)
	public String delete(String id,String tableId) throws Exception {
		String key = "platform6:eform:button:" + tableId;
		ObjectMapper objectMapper = new ObjectMapper();
		String restHost = RestClientConfig.getRestHost("eform");
		String restURL = restHost + "/api/platform6/eform/eformCustomButton/delete/v1";
		// Only the id is posted to the service; the tableId parameter serves solely as the cache
		// key, so it must match the button's table for the right entry to be cleared.
		ResponseMsg<Integer> responseMsg =  RestClient.doPost(restURL,id,new GenericType<ResponseMsg<Integer>>(){});
		if(responseMsg.getRetCode().equals("200")){
			logger.debug("调用rest服务成功："+restURL);
		}else{
			logger.info("调用rest服务出错：:"+restURL+","+responseMsg.getRetCode()+","+responseMsg.getErrorDesc());
			return objectMapper.writeValueAsString(new AjaxVO(false,responseMsg.getErrorDesc(),""));
		}
		// As in saveScript, the cache entry is dropped once the service has deleted the button.
		CacheHelper.getInstance().del(key);
		return objectMapper.writeValueAsString(new AjaxVO(true,"",""));
	}
	
}

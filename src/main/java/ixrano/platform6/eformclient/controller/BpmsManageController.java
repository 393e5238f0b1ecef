/*
 * Spring MVC controller behind /eform/bpmsManageController that manages electronic forms: the
 * form-type tree, components under each type, form records and their stored versions, the design
 * page, JSP generation and publishing, XML import and export of forms, views and database models,
 * and organization mappings. Most handlers build a request bean, post it to the "eform" REST host
 * through RestClient.doPost, treat a retCode of "200" as success and write the body back as JSON;
 * other handlers go through formCacheUtils and editorUtils instead. The controller keeps no
 * request state of its own beyond the injected collaborators. The one shared state it touches
 * directly is the cache entry platform6:eform:formInfo:<id>, which both update paths delete after
 * a successful update. Publishing needs a saved version record for the form, because the JSP is
 * generated from that record before the form is marked published.
 */
package ixrano.platform6.eformclient.controller;

import ixrano.platform6.api.bpmbusiness.BusinessAPI;
import ixrano.platform6.api.eform.EformAPI;
import ixrano.platform6.api.session.SessionHelper;
import ixrano.platform6.api.sysuser.SysDeptAPI;
import ixrano.platform6.api.sysuser.SysOrgAPI;
import ixrano.platform6.api.sysuser.SysUserAPI;
import ixrano.platform6.api.sysuser.dto.SysOrg;
import ixrano.platform6.commons.utils.ComUtil;
import ixrano.platform6.commons.utils.JsonHelper;
import ixrano.platform6.commons.utils.PojoUtil;
import ixrano.platform6.core.component.GrantMethod;
import ixrano.platform6.core.properties.PlatformProperties;
import ixrano.platform6.core.redisCacheManager.CacheHelper;
import ixrano.platform6.core.rest.client.RestClient;
import ixrano.platform6.core.rest.client.RestClientConfig;
import ixrano.platform6.core.rest.msg.Muti2Bean;
import ixrano.platform6.core.rest.msg.Muti3Bean;
import ixrano.platform6.core.rest.msg.Muti4Bean;
import ixrano.platform6.core.rest.msg.Muti5Bean;
import ixrano.platform6.core.rest.msg.PageParameter;
import ixrano.platform6.core.rest.msg.QueryReqBean;
import ixrano.platform6.core.rest.msg.QueryRespBean;
import ixrano.platform6.core.rest.msg.ResponseMsg;
import ixrano.platform6.db.dbtablecol.dto.DbTableColDTO;
import ixrano.platform6.db.dbtabletype.dto.DbTable;
import ixrano.platform6.db.utils.DbControlUtil;
import ixrano.platform6.eform.dto.EformTabForm;
import ixrano.platform6.eformbpms.dto.BpmFormView;
import ixrano.platform6.eformbpms.dto.EformClassConfig;
import ixrano.platform6.eformbpms.dto.EformComponent;
import ixrano.platform6.eformbpms.dto.EformFormInfo;
import ixrano.platform6.eformbpms.dto.EformFormView;
import ixrano.platform6.eformbpms.dto.EformOrgMap;
import ixrano.platform6.eformbpms.dto.EformType;
import ixrano.platform6.eformbpms.dto.EformViewContent;
import ixrano.platform6.eformbpms.dto.EformViewInfo;
import ixrano.platform6.eformbpms.utils.BpmsCacheUtils;
import ixrano.platform6.eformbpms.utils.BpmsEditorUtils;
import ixrano.platform6.eformclient.annotation.GrantEformCom;
import ixrano.platform6.eformclient.service.IEformClientDBExecutorService;

import com.fasterxml.jackson.core.type.TypeReference;
import com.thoughtworks.xstream.XStream;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.core.GenericType;

import org.apache.commons.lang3.StringUtils;
import org.dom4j.io.SAXReader;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.ServletRequestUtils;
import org.springframework.web.bind.annotation.CookieValue;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.servlet.ModelAndView;

/**
 * @Description: 流程表单模块Controller
 */
@GrantEformCom
@Controller
@RequestMapping("/eform/bpmsManageController")
public class BpmsManageController extends BpmsClientController {

    /**
     * Used for most of the non-REST work here: form info by id, versioned tab-form records, table
     * and column metadata, view info, the lists used for XML export, and writing the generated JSP
     * pages. The version, design, publish, export and import handlers all depend on it.
     */
    @Autowired
    private BpmsCacheUtils formCacheUtils;

    /**
     * Parses stored form HTML into a jsoup Document and derives layout, script and sub-table maps
     * from it. The design, publish and JSP handlers call StringToDocument first and pass its
     * result to the other conversions.
     */
    @Autowired
    private BpmsEditorUtils editorUtils;

    /**
     * Used only by importDbXml. It looks up a table by id before inserting and deletes by id when
     * the import fails.
     */
    @Autowired
    private DbControlUtil dbControlUtil;

    /**
     * Resolves the session organization in getEformTypeTree and supplies the organization list and
     * display names for getOrgTree.
     */
    @Autowired
    private SysOrgAPI sysOrgAPI;

    /**
     * Called only when the type tree is opened at its root, to initialize that organization's
     * types before they are listed.
     */
    @Autowired
    private EformAPI eformAPI;

    /**
     * A second SysOrgAPI reference. The form and view import handlers use it to turn the session
     * organization id into the org code sent with every import.
     */
    @Autowired
    private SysOrgAPI orgAPI;

    /**
     * Supplies the department name shown on the form-info edit page, in the session language.
     */
    @Autowired
    private SysDeptAPI sysDeptAPI;

    /**
     * Supplies the user name shown on the form-info edit page.
     */
    @Autowired
    private SysUserAPI sysUserAPI;

    /**
     * Source of the form-to-workflow bindings that yNEformAndWfRelation searches.
     */
    @Autowired
    private BusinessAPI wfapi;

    /**
     * Performs the database-model imports on behalf of importDbXml, importDbXmlNew and
     * reImportDbXml, and returns the status string they pass back.
     */
    @Autowired
    private IEformClientDBExecutorService iEformDBExecutorService;

    private static Logger logger = LoggerFactory.getLogger(BpmsManageController.class);

    /**
     * 跳转到eform流程表单管理界面
     *
     * @param request
     * @return
     */
    @RequestMapping({"/toEformManager"})
    public ModelAndView toEformManager(HttpServletRequest request) {
        // Plain view forward with an empty model.
        ModelAndView mv = new ModelAndView();
        mv.setViewName("ixrano/platform6/eform/bpmsformmanage/eformmanager");
        return mv;
    }

    /**
     * 构造流程表单分类ztree数据
     *
     * @param request
     * @return
     */
    @RequestMapping({"/getEformTypeTree"})
    @ResponseBody
    @GrantMethod
    public String getEformTypeTree(HttpServletRequest request) {
        // Builds the ztree node list for one expansion of the form-type tree. The id parameter is
        // the node being expanded, and "-1" stands for the root. A request without id fails at the
        // equals call below with a NullPointerException.
        String orgId = SessionHelper.getCurrentOrgIdentity(request);
        // 获取当前组织标识
        SysOrg sysOrg = sysOrgAPI.getSysOrgBySysOrgId(orgId);
        String pId = request.getParameter("id");
        // Opening the root first asks eformAPI to initialize this organization's types, so the
        // list query that follows already sees them. The initialization runs on every root
        // request, not only the first.
        if (pId.equals("-1")) {
            // 初始化当前组织下的分类
            eformAPI.initOrgEformType(sysOrg);
        }

        EformType parm = new EformType();
        parm.setParentId(pId);
        parm.setOrgIdentity(orgId);
        //查询所有子级节点
        String url = RestClientConfig.getRestHost("eform") + "/api/platform6/eform/manage/selectEformTypeList/v1";
        ResponseMsg<List<EformType>> responseMsg = RestClient.doPost(url, parm, new GenericType<ResponseMsg<List<EformType>>>() {
        });
        // Every REST call in this controller follows one pattern. A retCode of "200" means the
        // body can be used. Any other code becomes a RuntimeException carrying the service's
        // errorDesc, which ends the request.
        if (responseMsg.getRetCode().equals("200")) {
            List<EformType> eformTypeList = responseMsg.getResponseBody();
            List<EformType> allEformTypeList = new ArrayList<EformType>();
            allEformTypeList.addAll(eformTypeList);//页面的根节点
            // At the root, the children of each top-level type are fetched too, so the first
            // response already holds two levels. Example: 2 top-level types with 3 children each
            // give 8 nodes from 3 list calls. Any failing sub-call aborts the whole tree.
            if (pId.equals("-1")) {
                for (EformType eformType : eformTypeList) {
                    EformType subParm = new EformType();
                    subParm.setParentId(eformType.getId());
                    subParm.setOrgIdentity(orgId);
                    ResponseMsg<List<EformType>> subResponseMsg = RestClient.doPost(url, subParm, new GenericType<ResponseMsg<List<EformType>>>() {
                    });
                    if (subResponseMsg.getRetCode().equals("200")) {
                        List<EformType> subEformTypeList = subResponseMsg.getResponseBody();
                        allEformTypeList.addAll(subEformTypeList);
                    } else {
                        throw new RuntimeException(subResponseMsg.getErrorDesc());
                    }
                }
            }
            List<Map> backList = new ArrayList<Map>();

            // Each node costs one more REST call to isParentNodeOfEformType, which decides whether
            // ztree shows it as expandable. With the 8 nodes above that is 8 extra calls. A true
            // reply sets isParent to "true"; a false reply leaves the key out.
            for (int i = 0; i < allEformTypeList.size(); i++) {
                EformType formType = allEformTypeList.get(i);
                Map item = new HashMap();
                item.put("id", formType.getId());
                item.put("pId", formType.getParentId());
                item.put("name", formType.getName());
                // Nodes directly under the root get one icon class and all deeper nodes get the
                // other. The constant-first equals tolerates a null parentId here.
                if ("-1".equals(formType.getParentId())) {
                    item.put("iconSkin", "trv-icon-moxingku");
                } else {
                    item.put("iconSkin", "trv-icon-processformgroup");
                }
                String url2 = RestClientConfig.getRestHost("eform") + "/api/platform6/eform/manage/isParentNodeOfEformType/v1";
                Muti2Bean mb = new Muti2Bean();
                mb.setDto1(formType.getId());
                mb.setDto2(orgId);
                ResponseMsg<Boolean> responseMsg2 = RestClient.doPost(url2, mb, new GenericType<ResponseMsg<Boolean>>() {
                });
                if (responseMsg2.getRetCode().equals("200")) {
                    boolean isParentNodeOfEformType = responseMsg2.getResponseBody();
                    if (isParentNodeOfEformType) {
                        item.put("isParent", "true");
                    }
                } else {
                    throw new RuntimeException(responseMsg2.getErrorDesc());
                }
                // Top-level nodes are sent already expanded. This check calls equals on parentId
                // itself, so a node with a null parent id throws here.
                if (formType.getParentId().equals("-1")) {
                    item.put("open", "true");
                }
                backList.add(item);
            }
            return JsonHelper.getInstance().writeValueAsString(backList);
        } else {
            throw new RuntimeException(responseMsg.getErrorDesc());
        }
    }

    /**
     * 提交添加eform节点
     *
     * @param request
     * @return
     */
    @GrantMethod
    @RequestMapping({"/subAddEformType"})
    @ResponseBody
    public String subAddEformType(HttpServletRequest request) {
        // Parses the submitted form JSON into an EformType and replaces any organization it
        // carries with the session organization. It then returns the service's integer reply as
        // {"result": n}.
        String orgId = SessionHelper.getCurrentOrgIdentity(request);
        String formDataJson = request.getParameter("formDataJson");

        EformType data = JsonHelper.getInstance().readValue(formDataJson, EformType.class);
        data.setOrgIdentity(orgId);
        String url = RestClientConfig.getRestHost("eform") + "/api/platform6/eform/manage/saveEformType/v1";
        ResponseMsg<Integer> responseMsg = RestClient.doPost(url, data, new GenericType<ResponseMsg<Integer>>() {
        });
        if (responseMsg.getRetCode().equals("200")) {
            int result = responseMsg.getResponseBody();
            Map<String, Integer> back = new HashMap<String, Integer>();
            back.put("result", result);
            return JsonHelper.getInstance().writeValueAsString(back);
        } else {
            throw new RuntimeException(responseMsg.getErrorDesc());
        }
    }

    /**
     * 删除eform节点，判断其下是否有组件或树
     *
     * @param request
     * @return
     */
    @RequestMapping({"/deleteEformType"})
    @ResponseBody
    public String deleteEformType(HttpServletRequest request) {
        // Deletion is refused while the type still has child types or components. Both lists are
        // fetched before deciding, and when both are non-empty the child-type message is the one
        // returned. The delete call is made only when both lists are empty.
        String id = request.getParameter("id");
        EformType typeParm = new EformType();
        // The child query sets only the parent id and no organization, unlike the tree queries,
        // which also filter by organization.
        typeParm.setParentId(id);
        String typeUrl = RestClientConfig.getRestHost("eform") + "/api/platform6/eform/manage/selectEformTypeList/v1";
        ResponseMsg<List<EformType>> responseMsg = RestClient.doPost(typeUrl, typeParm, new GenericType<ResponseMsg<List<EformType>>>() {
        });
        if (responseMsg.getRetCode().equals("200")) {
            List<EformType> subEformTypeList = responseMsg.getResponseBody();

            // 判断其下是否有模块
            EformComponent componentParm = new EformComponent();
            componentParm.setEformTypeId(id);
            String componentUrl = RestClientConfig.getRestHost("eform") + "/api/platform6/eform/manage/selectEformComponentList/v1";
            ResponseMsg<List<EformComponent>> responseMsg2 = RestClient.doPost(componentUrl, componentParm, new GenericType<ResponseMsg<List<EformComponent>>>() {
            });
            if (responseMsg2.getRetCode().equals("200")) {
                List<EformComponent> eformComponentList = responseMsg2.getResponseBody();
                // A refusal returns status "error" with a readable message instead of throwing, so
                // the caller gets a normal JSON reply. Failed REST calls still throw.
                if (subEformTypeList.size() != 0) {
                    Map<String, String> back = new HashMap<String, String>();
                    back.put("status", "error");
                    back.put("msg", "该分类下存在子级分类，不能删除！");
                    return JsonHelper.getInstance().writeValueAsString(back);
                } else if (eformComponentList.size() != 0) {
                    Map<String, String> back = new HashMap<String, String>();
                    back.put("status", "error");
                    back.put("msg", "该分类下存在模块，不能删除！");
                    return JsonHelper.getInstance().writeValueAsString(back);
                } else {

                    String url = RestClientConfig.getRestHost("eform") + "/api/platform6/eform/manage/deleteEformType/v1";
                    // The id is posted as the raw request body rather than inside a bean. The same
                    // convention is used by every get-by-id and delete-by-id call below.
                    ResponseMsg<Integer> responseMsg3 = RestClient.doPost(url, id, new GenericType<ResponseMsg<Integer>>() {
                    });
                    if (responseMsg3.getRetCode().equals("200")) {
                        int result = responseMsg3.getResponseBody();
                        Map<String, Integer> back = new HashMap<String, Integer>();
                        back.put("result", result);
                        return JsonHelper.getInstance().writeValueAsString(back);
                    } else {
                        throw new RuntimeException(responseMsg3.getErrorDesc());
                    }
                }
            } else {
                throw new RuntimeException(responseMsg2.getErrorDesc());
            }

        } else {
            throw new RuntimeException(responseMsg.getErrorDesc());
        }
    }

    /**
     * 跳转到新增流程表单分类界面
     *
     * @param request
     * @return
     */
    @RequestMapping({"/addEformType"})
    public ModelAndView addEformType(HttpServletRequest request) {
        ModelAndView mv = new ModelAndView();
        mv.setViewName("avicit/platform6/eform/bpmsformmanage/eformType/addEformType");
        return mv;
    }

    /**
     * 根据表单分类父级id和流程表单分类名称最大序列号
     * 获取最大编号
     *
     * @param request
     * @return返回该分类编号
     */
    @RequestMapping({"/getNewEformTypeNb"})
    @ResponseBody
    public String getNewEformTypeNb(HttpServletRequest request) {
        // Proposes the next sequence number for a new type. The service counts the types matching
        // the submitted fields within the session organization, and the reply is that count plus
        // one. Example: 4 matches give {"number": 5}; no match gives 1.
        String orgId = SessionHelper.getCurrentOrgIdentity(request);
        String param = request.getParameter("param");
        EformType data = JsonHelper.getInstance().readValue(param, EformType.class);
        data.setOrgIdentity(orgId);
        String url = RestClientConfig.getRestHost("eform") + "/api/platform6/eform/manage/getEformTypeCount/v1";
        ResponseMsg<Integer> responseMsg = RestClient.doPost(url, data, new GenericType<ResponseMsg<Integer>>() {
        });
        if (responseMsg.getRetCode().equals("200")) {
            int count = responseMsg.getResponseBody();
            Map<String, Integer> back = new HashMap<String, Integer>();
            back.put("number", count + 1);
            return JsonHelper.getInstance().writeValueAsString(back);
        } else {
            throw new RuntimeException(responseMsg.getErrorDesc());
        }

    }

    /**
     * 跳转到编辑流程表单分类界面
     *
     * @param request
     * @return
     */
    @RequestMapping({"/editEformType"})
    public ModelAndView editEformType(HttpServletRequest request) {

        // Loads the type by id and passes it to the edit view as "eformType". A failed lookup
        // throws instead of showing the page.
        String id = request.getParameter("id");

        String url = RestClientConfig.getRestHost("eform") + "/api/platform6/eform/manage/getEformType/v1";
        ResponseMsg<EformType> responseMsg = RestClient.doPost(url, id, new GenericType<ResponseMsg<EformType>>() {
        });

        if (responseMsg.getRetCode().equals("200")) {
            EformType eformType = responseMsg.getResponseBody();
            ModelAndView mv = new ModelAndView();
            mv.addObject("eformType", eformType);
            mv.setViewName("avicit/platform6/eform/bpmsformmanage/eformType/editEformType");
            return mv;
        } else {
            throw new RuntimeException(responseMsg.getErrorDesc());
        }
    }

    /**
     * 提交编辑eform节点
     *
     * @param request
     * @return
     */
    @ResponseBody
    @RequestMapping({"/subEditEformType"})
    public String subEditEformType(HttpServletRequest request) {
        // Same flow as subAddEformType, but it calls updateEformType. The organization is again
        // overwritten with the session organization before the update.
        String orgId = SessionHelper.getCurrentOrgIdentity(request);

        String formDataJson = request.getParameter("formDataJson");
        EformType data = JsonHelper.getInstance().readValue(formDataJson, EformType.class);
        data.setOrgIdentity(orgId);
        String url = RestClientConfig.getRestHost("eform") + "/api/platform6/eform/manage/updateEformType/v1";
        ResponseMsg<Integer> responseMsg = RestClient.doPost(url, data, new GenericType<ResponseMsg<Integer>>() {
        });

        if (responseMsg.getRetCode().equals("200")) {
            int result = responseMsg.getResponseBody();
            Map<String, Integer> back = new HashMap<String, Integer>();
            back.put("result", result);
            return JsonHelper.getInstance().writeValueAsString(back);
        } else {
            throw new RuntimeException(responseMsg.getErrorDesc());
        }
    }

    /**
     * 获取eform模块列表
     *
     * @param request
     * @return
     */
    @RequestMapping({"/getComponentList"})
    @ResponseBody
    @GrantMethod
    public String getComponentList(HttpServletRequest request) {
        // Lists the components filed under the selected tree node and wraps them as {"data":
        // [...]}. When selectedNodeId is absent, the filter's type id is sent as null.
        String eformTypeId = request.getParameter("selectedNodeId");
        EformComponent parm = new EformComponent();
        parm.setEformTypeId(eformTypeId);
        String url = RestClientConfig.getRestHost("eform") + "/api/platform6/eform/manage/selectEformComponentList/v1";
        ResponseMsg<List<EformComponent>> responseMsg = RestClient.doPost(url, parm, new GenericType<ResponseMsg<List<EformComponent>>>() {
        });
        if (responseMsg.getRetCode().equals("200")) {
            List<EformComponent> eformComponentList = responseMsg.getResponseBody();
            Map<String, List<EformComponent>> back = new HashMap<String, List<EformComponent>>();
            back.put("data", eformComponentList);
            return JsonHelper.getInstance().writeValueAsString(back);
        } else {
            throw new RuntimeException(responseMsg.getErrorDesc());
        }
    }

    /**
     * 提交添加eform模块节点
     *
     * @param request
     * @return
     */
    @RequestMapping({"/subAddEformComponent"})
    @ResponseBody
    @GrantMethod
    public String subAddEformComponent(HttpServletRequest request) {
        // Unlike the type handlers, the service's map reply is returned unchanged, and no
        // organization is set on the component.
        String formDataJson = request.getParameter("formDataJson");
        EformComponent data = JsonHelper.getInstance().readValue(formDataJson, EformComponent.class);
        String url = RestClientConfig.getRestHost("eform") + "/api/platform6/eform/manage/saveEformComponent/v1";
        ResponseMsg<Map<String, Object>> responseMsg = RestClient.doPost(url, data, new GenericType<ResponseMsg<Map<String, Object>>>() {
        });
        if (responseMsg.getRetCode().equals("200")) {
            Map<String, Object> back = responseMsg.getResponseBody();
            return JsonHelper.getInstance().writeValueAsString(back);
        } else {
            throw new RuntimeException(responseMsg.getErrorDesc());
        }
    }

    /**
     * 根据eform模块组件组件分类编号和流程表单分类名称最大序列号
     * 获取最大编号
     *
     * @param request
     * @return返回该分类编号
     */
    @RequestMapping({"/getNewEformComponentNb"})
    @ResponseBody
    public String getNewEformComponentNb(HttpServletRequest request) {
        // Same count-plus-one numbering as getNewEformTypeNb. The count here is scoped only by the
        // submitted component fields, with no session organization added.
        String param = request.getParameter("param");
        EformComponent data = JsonHelper.getInstance().readValue(param, EformComponent.class);
        String url = RestClientConfig.getRestHost("eform") + "/api/platform6/eform/manage/getEformComponentCount/v1";
        ResponseMsg<Integer> responseMsg = RestClient.doPost(url, data, new GenericType<ResponseMsg<Integer>>() {
        });
        if (responseMsg.getRetCode().equals("200")) {
            int count = responseMsg.getResponseBody();
            Map<String, Integer> back = new HashMap<String, Integer>();
            back.put("number", count + 1);
            return JsonHelper.getInstance().writeValueAsString(back);
        } else {
            throw new RuntimeException(responseMsg.getErrorDesc());
        }
    }

    /**
     * 删除eform模块
     *
     * @param request
     * @return
     */
    @RequestMapping({"/deleteEformComponent"})
    @ResponseBody
    public String deleteEformComponent(HttpServletRequest request) {
        // Deletes the component by id and returns the service's integer as {"result": n}. Unlike
        // deleteEformType, there is no child check before the call.
        String id = request.getParameter("id");
        String url = RestClientConfig.getRestHost("eform") + "/api/platform6/eform/manage/deleteEformComponent/v1";
        ResponseMsg<Integer> responseMsg = RestClient.doPost(url, id, new GenericType<ResponseMsg<Integer>>() {
        });
        if (responseMsg.getRetCode().equals("200")) {
            int result = responseMsg.getResponseBody();
            Map<String, Integer> back = new HashMap<String, Integer>();
            back.put("result", result);
            return JsonHelper.getInstance().writeValueAsString(back);

        } else {
            throw new RuntimeException(responseMsg.getErrorDesc());
        }
    }

    /**
     * 跳转到新增eform模块组件界面
     *
     * @param request
     * @return
     */
    @RequestMapping({"/addEformComponent"})
    public ModelAndView addEformComponent(HttpServletRequest request) {
        ModelAndView mv = new ModelAndView();
        mv.setViewName("avicit/platform6/eform/bpmsformmanage/eformComponent/addEformComponent");
        return mv;
    }

    /**
     * 跳转到编辑eform模块组件界面
     *
     * @param request
     * @return
     */
    @RequestMapping({"/editEformComponent"})
    public ModelAndView editEformComponent(HttpServletRequest request) {

        // Loads the component by id and exposes it to the edit view as "eformComponent".
        String id = request.getParameter("id");
        String url = RestClientConfig.getRestHost("eform") + "/api/platform6/eform/manage/getEformComponent/v1";
        ResponseMsg<EformComponent> responseMsg = RestClient.doPost(url, id, new GenericType<ResponseMsg<EformComponent>>() {
        });
        if (responseMsg.getRetCode().equals("200")) {
            EformComponent eformComponent = responseMsg.getResponseBody();
            ModelAndView mv = new ModelAndView();
            mv.addObject("eformComponent", eformComponent);
            mv.setViewName("avicit/platform6/eform/bpmsformmanage/eformComponent/editEformComponent");
            return mv;
        } else {
            throw new RuntimeException(responseMsg.getErrorDesc());
        }
    }

    /**
     * 提交编辑eform模块组件节点
     *
     * @param request
     * @return
     */
    @ResponseBody
    @RequestMapping({"/subEditEformComponent"})
    public String subEditEformComponent(HttpServletRequest request) {
        // Posts the edited component to updateEformComponent and returns the service's map
        // unchanged.
        String formDataJson = request.getParameter("formDataJson");
        EformComponent data = JsonHelper.getInstance().readValue(formDataJson, EformComponent.class);
        String url = RestClientConfig.getRestHost("eform") + "/api/platform6/eform/manage/updateEformComponent/v1";
        ResponseMsg<Map<String, Object>> responseMsg = RestClient.doPost(url, data, new GenericType<ResponseMsg<Map<String, Object>>>() {
        });
        if (responseMsg.getRetCode().equals("200")) {
            Map<String, Object> back = responseMsg.getResponseBody();
            return JsonHelper.getInstance().writeValueAsString(back);
        } else {
            throw new RuntimeException(responseMsg.getErrorDesc());
        }
    }

    /**
     * 跳转到导出模块组件界面
     *
     * @param request
     * @return
     */
    @RequestMapping({"/exportEformComponent"})
    public ModelAndView exportEformComponent(HttpServletRequest request) {
        // Only passes the component id to the export view as "componentId"; nothing is exported by
        // this handler.
        ModelAndView mv = new ModelAndView();
        String id = request.getParameter("id");
        mv.setViewName("avicit/platform6/eform/bpmsformmanage/eformComponent/exportEformComponent");
        mv.addObject("componentId", id);
        return mv;
    }


    /**
     * 根据条件进行分页
     *
     * @param pageParameter
     * @param request
     * @return
     */
    @RequestMapping({"/getComponentByPage"})
    @ResponseBody
    @GrantMethod
    public Map<String, Object> getComponentByPage(PageParameter pageParameter, HttpServletRequest request) {
        // Server-side paging for the component grid. Paging comes from the bound PageParameter;
        // the filter, the free conditions, the sort and the keyword come from request parameters.
        // All four travel to searchEformComponent in one Muti4Bean.
        QueryReqBean<EformComponent> queryReqBean = new QueryReqBean<EformComponent>();
        queryReqBean.setPageParameter(pageParameter);
        Map<String, Object> map = new HashMap<>();
        // "sdfConditons" is the parameter name exactly as the page sends it. Its value is
        // forwarded untouched as the second bean value.
        String json = ServletRequestUtils.getStringParameter(request, "searchParam", "");
        String sfnConditions = ServletRequestUtils.getStringParameter(request, "sdfConditons", "");
        String keyWord = ServletRequestUtils.getStringParameter(request, "keyWord", "");
        String sord = ServletRequestUtils.getStringParameter(request, "sord", "");
        String sidx = ServletRequestUtils.getStringParameter(request, "sidx", "");
        String nodeid = ServletRequestUtils.getStringParameter(request, "nodeId", "");

        // A non-empty keyWord replaces searchParam as the JSON text parsed into the filter object
        // below. It is also sent separately as the fourth bean value.
        if (!"".equals(keyWord)) {
            json = keyWord;
        }
        String oderby = "";
        // The sort is applied only when both sidx and sord are non-empty and ComUtil.getColumn
        // maps sidx to a column. Example: sidx naming a mapped property with sord "desc" yields "
        // <column> desc", while an unmapped sidx leaves orderby empty.
        if (sidx != null && sord != null && !sord.equals("") && !sidx.equals("")) {
            String cloumnName = ComUtil.getColumn(EformComponent.class, sidx);
            if (cloumnName != null) {
                oderby = " " + cloumnName + " " + sord;
            }
        }
        EformComponent param = new EformComponent();
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        QueryRespBean<EformComponent> result = null;
        // Dates in the filter JSON are read as yyyy-MM-dd. The parse runs outside the try below,
        // so malformed JSON propagates as an exception instead of producing an empty page.
        if (json != null && !"".equals(json))
            param = JsonHelper.getInstance().readValue(json, dateFormat, new TypeReference<EformComponent>() {
            });
        // The selected tree node is written after parsing, so it overrides any eformTypeId in the
        // filter JSON. With no nodeId the type id is set to "".
        param.setEformTypeId(nodeid);
        queryReqBean.setSearchParams(param);
        try {
            // The bean order (query, conditions, order by, keyword) is positional, and the service
            // reads dto1 to dto4 in that order.
            Muti4Bean<QueryReqBean<EformComponent>, String, String, String> data = new Muti4Bean<QueryReqBean<EformComponent>, String, String, String>(queryReqBean, sfnConditions, oderby, keyWord);

            String url = RestClientConfig.getRestHost("eform") + "/api/platform6/eform/manage/searchEformComponent/v1";
            ResponseMsg<QueryRespBean<EformComponent>> responseMsg = RestClient.doPost(url, data, new GenericType<ResponseMsg<QueryRespBean<EformComponent>>>() {
            });
            if (responseMsg.getRetCode().equals("200")) {
                result = responseMsg.getResponseBody();
            } else {
                throw new RuntimeException(responseMsg.getErrorDesc());
            }
        } catch (Exception ex) {
            // Any failure, including a non-200 reply, is logged and answered with an empty map.
            // The grid then receives no records, page, total or rows keys instead of an error.
            logger.error(ex.getMessage());
            ex.printStackTrace();
            return map;
        }
        // The reply uses the grid's field names: records is the total row count, page is the
        // current page, total is the page count, and rows holds this page's items.
        map.put("records", result.getPageParameter().getTotalCount());
        map.put("page", result.getPageParameter().getPage());
        map.put("total", result.getPageParameter().getTotalPage());
        map.put("rows", result.getResult());
        logger.info("成功获取EformComponent分页数据");
        return map;
    }
    /***************模块管理表单类配置****************/

    /**
     * 跳转到表单类配置界面
     *
     * @param request
     * @return
     */
    @RequestMapping({"/toEformClassConfig"})
    public ModelAndView toEformClassConfig(HttpServletRequest request) {
        ModelAndView mv = new ModelAndView();
        mv.setViewName("avicit/platform6/eform/bpmsformmanage/eformClassConfig/editEformClassConfig");
        return mv;
    }

    /**
     * 根据表单信息条件进行分页
     *
     * @param pageParameter
     * @param request
     * @return
     */
    @RequestMapping({"/searchEformClassConfig"})
    @ResponseBody
    public Map<String, Object> searchEformClassConfig(PageParameter pageParameter, HttpServletRequest request) {
        // Same paging pipeline as getComponentByPage, applied to EformClassConfig and posted to
        // searchEformClassConfig. This grid has no node or organization filter.
        QueryReqBean<EformClassConfig> queryReqBean = new QueryReqBean<EformClassConfig>();
        queryReqBean.setPageParameter(pageParameter);
        Map<String, Object> map = new HashMap<>();
        String json = ServletRequestUtils.getStringParameter(request, "searchParam", "");
        String sfnConditions = ServletRequestUtils.getStringParameter(request, "sdfConditons", "");
        String keyWord = ServletRequestUtils.getStringParameter(request, "keyWord", "");
        String sord = ServletRequestUtils.getStringParameter(request, "sord", "");
        String sidx = ServletRequestUtils.getStringParameter(request, "sidx", "");

        // A non-empty keyWord again replaces searchParam as the JSON text parsed into the filter.
        if (!"".equals(keyWord)) {
            json = keyWord;
        }
        String oderby = "";
        // The sort column comes from EformClassConfig's column mapping. An unmapped sidx drops the
        // sort.
        if (sidx != null && sord != null && !sord.equals("") && !sidx.equals("")) {
            String cloumnName = ComUtil.getColumn(EformClassConfig.class, sidx);
            if (cloumnName != null) {
                oderby = " " + cloumnName + " " + sord;
            }
        }
        EformClassConfig param = new EformClassConfig();
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        QueryRespBean<EformClassConfig> result = null;
        // The filter JSON is parsed outside the try, so malformed JSON propagates instead of
        // returning an empty map.
        if (json != null && !"".equals(json))
            param = JsonHelper.getInstance().readValue(json, dateFormat, new TypeReference<EformClassConfig>() {
            });

        queryReqBean.setSearchParams(param);
        try {

            Muti4Bean<QueryReqBean<EformClassConfig>, String, String, String> data = new Muti4Bean<QueryReqBean<EformClassConfig>, String, String, String>
                    (queryReqBean, sfnConditions, oderby, keyWord);
            String url = RestClientConfig.getRestHost("eform") + "/api/platform6/eform/manage/searchEformClassConfig/v1";
            ResponseMsg<QueryRespBean<EformClassConfig>> responseMsg = RestClient.doPost(url, data, new GenericType<ResponseMsg<QueryRespBean<EformClassConfig>>>() {
            });
            if (responseMsg.getRetCode().equals("200")) {
                result = responseMsg.getResponseBody();

            } else {
                throw new RuntimeException(responseMsg.getErrorDesc());
            }
        } catch (Exception ex) {
            // A failure is logged and answered with an empty map, as in the component grid.
            logger.error(ex.getMessage());
            ex.printStackTrace();
            return map;
        }
        map.put("records", result.getPageParameter().getTotalCount());
        map.put("page", result.getPageParameter().getPage());
        map.put("total", result.getPageParameter().getTotalPage());
        map.put("rows", result.getResult());
        logger.info("成功获取EformClassConfig分页数据");
        return map;
    }

    /**
     * 提交新增和修改的表单配置
     *
     * @param request
     * @return
     */
    @RequestMapping(value = "/saveEformClassConfig", method = RequestMethod.POST)
    @ResponseBody
    public Map saveEformClassConfig(HttpServletRequest request) {
        // Saves the whole edited list in one call; the data parameter must be a JSON array of
        // configs. REST errors and exceptions are both turned into flag "error" with msg, except a
        // parse failure of data, which happens before the try and propagates.
        Map result = new HashMap();
        List<EformClassConfig> dataList = JsonHelper.getInstance().readValue(request.getParameter("data"),
                new TypeReference<List<EformClassConfig>>() {
                });
        try {
            String restHost = RestClientConfig.getRestHost("eform");
            String restURL = restHost + "/api/platform6/eform/manage/saveEformClassConfigList/v1";
            ResponseMsg<Integer> responseMsg = RestClient.doPost(restURL, dataList, new GenericType<ResponseMsg<Integer>>() {
            });
            if (responseMsg.getRetCode().equals("200")) {
                logger.debug("调用rest服务成功：" + restURL);
                result.put("flag", "success");
            } else {
                logger.info("调用rest服务出错：:" + restURL + "," + responseMsg.getRetCode() + "," + responseMsg.getErrorDesc());
                result.put("flag", "error");
                result.put("msg", responseMsg.getErrorDesc());
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            result.put("flag", "error");
            result.put("msg", e.getMessage());
        }
        return result;
    }

    /**
     * 批量删除表单类型配置
     *
     * @param request
     * @return
     */
    @RequestMapping(value = "/deleteEformClassConfig", method = RequestMethod.POST)
    @ResponseBody
    public Map deleteEformClassConfig(HttpServletRequest request, @RequestBody String[] ids) {
        // The ids arrive as a JSON array in the request body, for example ["a","b"], and are
        // posted unchanged. A non-200 reply becomes flag "error" with msg. There is no try block,
        // so a transport exception propagates.
        Map result = new HashMap();
        String restHost = RestClientConfig.getRestHost("eform");
        String restURL = restHost + "/api/platform6/eform/manage/deleteEformClassConfigByIds/v1";
        ResponseMsg<Integer> responseMsg = RestClient.doPost(restURL, ids, new GenericType<ResponseMsg<Integer>>() {
        });
        if (responseMsg.getRetCode().equals("200")) {
            logger.debug("调用rest服务成功：" + restURL);
            result.put("flag", "success");
        } else {
            logger.info("调用rest服务出错：:" + restURL + "," + responseMsg.getRetCode() + "," + responseMsg.getErrorDesc());
            result.put("flag", "error");
            result.put("msg", responseMsg.getErrorDesc());
        }
        return result;
    }
    /*************-----表单配置部分-----***************/

    /**
     * 根据条件进行分页
     *
     * @param pageParameter
     * @param request
     * @return
     */
    @RequestMapping({"/getFormViewByPage"})
    @ResponseBody
    @GrantMethod
    public Map<String, Object> getFormViewByPage(PageParameter pageParameter, HttpServletRequest request) {
        // Same paging pipeline for EformFormView. The session organization and the selected
        // component node are written into the filter after parsing, so they override any values in
        // searchParam.
        QueryReqBean<EformFormView> queryReqBean = new QueryReqBean<EformFormView>();
        queryReqBean.setPageParameter(pageParameter);
        Map<String, Object> map = new HashMap<>();
        String json = ServletRequestUtils.getStringParameter(request, "searchParam", "");
        String sfnConditions = ServletRequestUtils.getStringParameter(request, "sdfConditons", "");
        String keyWord = ServletRequestUtils.getStringParameter(request, "keyWord", "");
        String sord = ServletRequestUtils.getStringParameter(request, "sord", "");
        String sidx = ServletRequestUtils.getStringParameter(request, "sidx", "");
        String nodeid = ServletRequestUtils.getStringParameter(request, "nodeId", "");

        if (!"".equals(keyWord)) {
            json = keyWord;
        }
        String oderby = "";
        if (sidx != null && sord != null && !sord.equals("") && !sidx.equals("")) {
            String cloumnName = ComUtil.getColumn(EformFormView.class, sidx);
            if (cloumnName != null) {
                oderby = " " + cloumnName + " " + sord;
            }
        }
        EformFormView param = new EformFormView();
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        QueryRespBean<EformFormView> result = null;
        // As in the other grids, the filter JSON is parsed before the try, so a malformed
        // searchParam propagates.
        if (json != null && !"".equals(json))
            param = JsonHelper.getInstance().readValue(json, dateFormat, new TypeReference<EformFormView>() {
            });
        param.setOrgIdentity(SessionHelper.getCurrentOrgIdentity(request));
        param.setEformComponentId(nodeid);
        queryReqBean.setSearchParams(param);
        try {
            Muti4Bean<QueryReqBean<EformFormView>, String, String, String> data = new Muti4Bean<QueryReqBean<EformFormView>, String, String, String>(queryReqBean, sfnConditions, oderby, keyWord);

            String url = RestClientConfig.getRestHost("eform") + "/api/platform6/eform/manage/searchEformFormView/v1";
            ResponseMsg<QueryRespBean<EformFormView>> responseMsg = RestClient.doPost(url, data, new GenericType<ResponseMsg<QueryRespBean<EformFormView>>>() {
            });
            if (responseMsg.getRetCode().equals("200")) {
                result = responseMsg.getResponseBody();
            } else {
                throw new RuntimeException(responseMsg.getErrorDesc());
            }
        } catch (Exception ex) {
            // On failure the grid gets an empty map with no rows, and the error only appears in
            // the log.
            logger.error(ex.getMessage());
            ex.printStackTrace();
            return map;
        }
        map.put("records", result.getPageParameter().getTotalCount());
        map.put("page", result.getPageParameter().getPage());
        map.put("total", result.getPageParameter().getTotalPage());
        map.put("rows", result.getResult());
        logger.info("成功获取EformFormView分页数据");
        return map;
    }

    /**
     * 获取指定表单的历史版本，并获取当前版本
     *
     * @param request
     * @return
     */
    @RequestMapping({"/checkTabVersion"})
    @ResponseBody
    @GrantMethod
    public Map<String, Object> checkTabVersion(HttpServletRequest request) {
        // Lists every stored version record of a form and flags the current one. Each record's
        // attribute08 is compared with the form's currentVersion and marked ynCurrent "是" on a
        // match, "否" otherwise. Example: records V1 and V2 with current V2 mark only V2 as "是".
        // Any exception, including a null attribute08, returns a map without rows.
        String eformFormInfoId = request.getParameter("eformFormInfoId");
        Map<String, Object> map = new HashMap<>();
        List<Map<String, Object>> result = new ArrayList<>();

        try {
            Map<String, Object> resultMap = new HashMap<>();
            List<EformTabForm> eformTabForms = formCacheUtils.getEformTabFormList(eformFormInfoId);
            EformFormInfo eformFormInfo = formCacheUtils.getFormInfoByFormId(eformFormInfoId);
            for (EformTabForm eformTabForm : eformTabForms) {
                // The record is turned into a map so the ynCurrent flag can be added next to its
                // own properties.
                resultMap = PojoUtil.toMap(eformTabForm);
                //比较版本号
                if (eformTabForm.getAttribute08().equals(eformFormInfo.getCurrentVersion())) {
                    resultMap.put("ynCurrent", "是");
                } else {
                    resultMap.put("ynCurrent", "否");
                }
                result.add(resultMap);
            }
        } catch (Exception ex) {
            logger.error(ex.getMessage());
            ex.printStackTrace();
            return map;
        }
        map.put("rows", result);
        return map;
    }

    /**
     * 修改当前表单版本号
     *
     * @param request
     * @return
     */
    @RequestMapping({"/setCurrentVersion"})
    @ResponseBody
    public String setCurrentVersion(HttpServletRequest request) {
        // Switches the form's current version through formCacheUtils, then reads the form back so
        // the page receives the updated record. result becomes 1 only when updateVersion did not
        // throw. On failure, result stays 0 and data stays null.
        String eformFormInfoId = request.getParameter("eformFormInfoId");
        String version = request.getParameter("version");
        int result = 0;
        EformFormInfo formInfo = null;
        try {
            formCacheUtils.updateVersion(eformFormInfoId, version);
            result = 1;
            formInfo = formCacheUtils.getFormInfoByFormId(eformFormInfoId);
        } catch (Exception ex) {
            logger.error(ex.getMessage());
            ex.printStackTrace();
        }
        Map<String, Object> back = new HashMap<String, Object>();
        back.put("result", result);
        back.put("data", formInfo);
        return JsonHelper.getInstance().writeValueAsString(back);
    }

    /**
     * 删除指定的历史版本
     *
     * @param request
     * @return
     */
    @RequestMapping({"/deleteVersion"})
    @ResponseBody
    @GrantMethod
    public String deleteVersion(HttpServletRequest request) {

        // An empty or missing id skips the delete but still reports result "1". An exception
        // returns msg without a result key.
        String id = request.getParameter("id");
        Map<String, Object> back = new HashMap<>();
        try {
            if (!StringUtils.isEmpty(id)) {
                formCacheUtils.deleteEformTabFormById(id);
            }
            back.put("result", "1");
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            back.put("msg", e.getMessage());
            return JsonHelper.getInstance().writeValueAsString(back);
        }
        return JsonHelper.getInstance().writeValueAsString(back);
    }

    /**
     * 拼接Eform表单列表
     *
     * @param request
     * @return
     */
    @RequestMapping({"/getFormInfoList"})
    @ResponseBody
    @GrantMethod
    public String getFormInfoList(HttpServletRequest request) {
        // Unlike the neighbouring handlers, this reads the component's forms through
        // formCacheUtils instead of a REST call, and wraps them as {"data": [...]}.
        String eformComponentId = request.getParameter("eformComponentId");
        List<EformFormInfo> eformFormInfoList = formCacheUtils.selectEformFormInfoListByComponentId(eformComponentId);
        Map<String, List<EformFormInfo>> back = new HashMap<String, List<EformFormInfo>>();
        back.put("data", eformFormInfoList);
        return JsonHelper.getInstance().writeValueAsString(back);
    }

    /**
     * 获取表单列表
     *
     * @param request
     * @return
     */
    @RequestMapping({"/searchFormInfoList"})
    @ResponseBody
    public String searchFormInfoList(HttpServletRequest request) {
        // Passes the free-text search and the session organization to searchFormInfoList as one
        // Muti2Bean and wraps the hits as {"data": [...]}.
        String searchParm = request.getParameter("searchParm");
        String orgId = SessionHelper.getCurrentOrgIdentity(request);
        Muti2Bean<String, String> muti2Bean = new Muti2Bean<>(searchParm, orgId);
        String url = RestClientConfig.getRestHost("eform") + "/api/platform6/eform/manage/searchFormInfoList/v1";
        ResponseMsg<List<EformFormInfo>> responseMsg = RestClient.doPost(url, muti2Bean, new GenericType<ResponseMsg<List<EformFormInfo>>>() {
        });
        if (responseMsg.getRetCode().equals("200")) {
            List<EformFormInfo> eformFormInfoList = responseMsg.getResponseBody();
            Map<String, List<EformFormInfo>> back = new HashMap<String, List<EformFormInfo>>();
            back.put("data", eformFormInfoList);
            return JsonHelper.getInstance().writeValueAsString(back);
        } else {
            throw new RuntimeException(responseMsg.getErrorDesc());
        }
    }

    /**
     * 提交添加eform表单信息
     *
     * @param request
     * @return
     */
    @RequestMapping({"/subAddEformFormInfo"})
    @ResponseBody
    @GrantMethod
    public String subAddEformFormInfo(HttpServletRequest request) {
        // Form codes must be unique. The service is first asked for forms with the submitted code,
        // and only an empty result lets the save go ahead.
        String formDataJson = request.getParameter("formDataJson");
        EformFormInfo data = JsonHelper.getInstance().readValue(formDataJson, EformFormInfo.class);
        Map<String, Object> back = new HashMap<String, Object>();

        String formCode = data.getFormCode();
        EformFormInfo searchParm = new EformFormInfo();
        searchParm.setFormCode(formCode);
        String url = RestClientConfig.getRestHost("eform") + "/api/platform6/eform/manage/selectEformFormInfoList/v1";
        ResponseMsg<List<EformFormInfo>> responseMsg = RestClient.doPost(url, searchParm, new GenericType<ResponseMsg<List<EformFormInfo>>>() {
        });
        if (responseMsg.getRetCode().equals("200")) {
            List<EformFormInfo> result = responseMsg.getResponseBody();
            // A taken code answers {"result": 2} and nothing is saved. Otherwise the reply is the
            // save service's own map.
            if (result.size() != 0) {
                back.put("result", 2);
            } else {
                // A new form always starts at version "V1", matching the default that
                // editEformFormInfo falls back to.
                data.setCurrentVersion("V1");
                url = RestClientConfig.getRestHost("eform") + "/api/platform6/eform/manage/saveEformFormInfo/v1";
                ResponseMsg<Map<String, Object>> responseMsg2 = RestClient.doPost(url, data, new GenericType<ResponseMsg<Map<String, Object>>>() {
                });
                if (responseMsg2.getRetCode().equals("200")) {
                    back = responseMsg2.getResponseBody();
                } else {
                    throw new RuntimeException(responseMsg2.getErrorDesc());
                }
            }
            return JsonHelper.getInstance().writeValueAsString(back);
        } else {
            throw new RuntimeException(responseMsg.getErrorDesc());
        }

    }

    /**
     * 删除eform表单信息
     *
     * @param request
     * @return
     */
    @RequestMapping({"/deleteEformFormInfo"})
    @ResponseBody
    public String deleteEformFormInfo(HttpServletRequest request) {
        // REST failures and exceptions both end up as msg in the reply instead of propagating. On
        // success the reply is {"result": n} from the service.
        String id = request.getParameter("id");
        Map<String, Object> back = new HashMap<String, Object>();
        try {
            String url = RestClientConfig.getRestHost("eform") + "/api/platform6/eform/manage/deleteEformFormInfo/v1";
            ResponseMsg<Integer> responseMsg = RestClient.doPost(url, id, new GenericType<ResponseMsg<Integer>>() {
            });
            if (responseMsg.getRetCode().equals("200")) {
                int result = responseMsg.getResponseBody();
                back.put("result", result);
            } else {
                throw new RuntimeException(responseMsg.getErrorDesc());
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            back.put("msg", e.getMessage());
        }
        return JsonHelper.getInstance().writeValueAsString(back);
    }

    /**
     * 判断表单与流程挂接关系
     *
     * @param request
     * @return flag :0不存在 1存在
     */
    @RequestMapping({"/yNEformAndWfRelation"})
    @ResponseBody
    public String yNEformAndWfRelation(HttpServletRequest request) {
        // Answers {"flag": 1} when any entry in the "wfeform" list of getFormWF has a formId equal
        // to id, and {"flag": 0} otherwise. If the lookup throws, the reply is an empty object
        // with no flag.
        String id = request.getParameter("id");
        Map<String, Integer> back = new HashMap<String, Integer>();
        try {
            int flag = 0;
            Map<String, List<Map<String, Object>>> wf = wfapi.getFormWF();
            List<Map<String, Object>> Eformwf = wf.get("wfeform");

            // The loop does not stop at the first match; several matches still give flag 1. A null
            // id throws here and also leads to the empty reply.
            for (Map<String, Object> map : Eformwf) {
                if (id.equals(map.get("formId"))) {
                    flag = 1;
                }
            }
            back.put("flag", flag);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
        return JsonHelper.getInstance().writeValueAsString(back);
    }

    /**
     * 跳转到新增流程表单界面
     *
     * @param request
     * @return
     */
    @RequestMapping({"/addEformFormInfo"})
    public ModelAndView addEformFormInfo(HttpServletRequest request) {
        ModelAndView mv = new ModelAndView();
        // The platform.fixie property reaches the add page as the string "1" or "0" rather than as
        // a boolean.
        boolean fixie = PlatformProperties.getBoolean("platform.fixie");
        if (fixie) {
            mv.addObject("fixie", "1");
        } else {
            mv.addObject("fixie", "0");
        }
        mv.setViewName("avicit/platform6/eform/bpmsformmanage/eformFormInfo/addEformFormInfo");
        return mv;
    }

    /**
     * 跳转到编辑eform表单信息界面
     *
     * @param request
     * @return
     */
    @RequestMapping({"/editEformFormInfo"})
    public ModelAndView editEformFormInfo(HttpServletRequest request) throws Exception {

        // Loads the form and resolves the names the edit page shows: the department in the session
        // language, the user, and the data-source table's comment. It also sets haveDesigned "Y"
        // when a version record exists.
        String id = request.getParameter("id");
        String url = RestClientConfig.getRestHost("eform") + "/api/platform6/eform/manage/getEformFormInfo/v1";
        ResponseMsg<EformFormInfo> responseMsg = RestClient.doPost(url, id, new GenericType<ResponseMsg<EformFormInfo>>() {
        });
        if (responseMsg.getRetCode().equals("200")) {
            EformFormInfo eformFormInfo = responseMsg.getResponseBody();
            String deptName = sysDeptAPI.getSysDeptNameBySysDeptId(eformFormInfo.getDeptId(), SessionHelper.getCurrentLanguageCode());
            String userName = sysUserAPI.getSysUserNameById(eformFormInfo.getUserId());
            ModelAndView mv = new ModelAndView();
            mv.addObject("eformFormInfo", eformFormInfo);
            mv.addObject("deptName", deptName);
            mv.addObject("userName", userName);
            mv.setViewName("avicit/platform6/eform/bpmsformmanage/eformFormInfo/editEformFormInfo");

            // A blank dataSourceId yields an empty dataSourceName. A non-blank id whose table
            // cannot be found throws at getTableComments.
            String dataSourceId = eformFormInfo.getDataSourceId();
            if (StringUtils.isNotBlank(dataSourceId)) {
                DbTable dbTable = formCacheUtils.getTablesBytableId(dataSourceId);
                String dataSourceName = dbTable.getTableComments();
                mv.addObject("dataSourceName", dataSourceName);
            } else {
                mv.addObject("dataSourceName", "");
            }
            // When currentVersion is empty the page checks version "V1", the version every new
            // form starts at. haveDesigned is added only when that version has a record.
            String version = "V1";
            if (StringUtils.isNotEmpty(eformFormInfo.getCurrentVersion())) {
                version = eformFormInfo.getCurrentVersion();
            }
            EformTabForm eformTabForm = formCacheUtils.getRestEformTabForm(id, version);
            if (eformTabForm != null) {
                mv.addObject("haveDesigned", "Y");
            }
            return mv;
        } else {
            throw new RuntimeException(responseMsg.getErrorDesc());
        }
    }

    /**
     * 提交编辑eform表单信息
     *
     * @param request
     * @return
     */
    @ResponseBody
    @RequestMapping({"/subEditEformFormInfo"})
    public String subEditEformFormInfo(HttpServletRequest request) {
        // Edits a form record while keeping form codes unique. oldFormCode is the code the form
        // had when the page opened; a missing oldFormCode throws at the equals call.
        String formDataJson = request.getParameter("formDataJson");
        String oldFormCode = request.getParameter("oldFormCode");
        EformFormInfo data = JsonHelper.getInstance().readValue(formDataJson, EformFormInfo.class);

        Map<String, Object> back = new HashMap<String, Object>();

        String formCode = data.getFormCode();
        EformFormInfo searchParm = new EformFormInfo();
        searchParm.setFormCode(formCode);
        // With an unchanged code the uniqueness query is skipped, because the only match would be
        // the form itself.
        if (oldFormCode.equals(formCode)) {
            return updateEformFormInfo(data);
        } else {
            String url = RestClientConfig.getRestHost("eform") + "/api/platform6/eform/manage/selectEformFormInfoList/v1";
            ResponseMsg<List<EformFormInfo>> responseMsg = RestClient.doPost(url, searchParm, new GenericType<ResponseMsg<List<EformFormInfo>>>() {
            });
            if (responseMsg.getRetCode().equals("200")) {
                List<EformFormInfo> result = responseMsg.getResponseBody();
                // A changed code that another form already uses answers {"result": 2} without
                // updating.
                if (result.size() != 0) {
                    back.put("result", 2);
                } else {
                    return updateEformFormInfo(data);
                }
                return JsonHelper.getInstance().writeValueAsString(back);
            } else {
                throw new RuntimeException(responseMsg.getErrorDesc());
            }
        }
    }


    /**
     * Shared update path for subEditEformFormInfo. It posts the form to updateEformFormInfo and
     * returns the service's map, or a map holding msg when the call fails.
     */
    private String updateEformFormInfo(EformFormInfo data) {
        Map<String, Object> back = new HashMap<String, Object>();
        try {
            String url = RestClientConfig.getRestHost("eform") + "/api/platform6/eform/manage/updateEformFormInfo/v1";
            ResponseMsg<Map<String, Object>> responseMsg = RestClient.doPost(url, data, new GenericType<ResponseMsg<Map<String, Object>>>() {
            });
            if (responseMsg.getRetCode().equals("200")) {
                // The cache entry platform6:eform:formInfo:<id> is deleted only after a successful
                // update; a failed update leaves the cached copy in place.
                back = responseMsg.getResponseBody();
                //清除缓存中的表单信息
                CacheHelper.getInstance().del("platform6:eform:formInfo:" + data.getId());
            } else {
                throw new RuntimeException(responseMsg.getErrorDesc());
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            back.put("msg", e.getMessage());
        }
        return JsonHelper.getInstance().writeValueAsString(back);

    }

    /**
     * 根据eform节点父级id和节点名称最大序列号
     * 获取最大编号
     *
     * @param request
     * @return返回该节点编号
     */
    @RequestMapping({"getNewEformFormInfoNb"})
    @ResponseBody
    public String getNewEformFormInfoNb(HttpServletRequest request) {
        // Same count-plus-one numbering for forms. The service counts the forms matching the
        // submitted fields, and {"number": count + 1} is returned.
        String param = request.getParameter("param");
        EformFormInfo data = JsonHelper.getInstance().readValue(param, EformFormInfo.class);
        String url = RestClientConfig.getRestHost("eform") + "/api/platform6/eform/manage/getEformFormInfoCount/v1";
        ResponseMsg<Integer> responseMsg = RestClient.doPost(url, data, new GenericType<ResponseMsg<Integer>>() {
        });
        if (responseMsg.getRetCode().equals("200")) {
            int count = responseMsg.getResponseBody();
            Map<String, Integer> back = new HashMap<String, Integer>();
            back.put("number", count + 1);
            return JsonHelper.getInstance().writeValueAsString(back);
        } else {
            throw new RuntimeException(responseMsg.getErrorDesc());
        }
    }

    /*******************-----------------表单设计部分-----------------------*******************/
    // 进行表单设计，根据formId确定表单，并获取版本号
    @RequestMapping({"/designEformFormInfo/{id}"})
    @GrantMethod
    public ModelAndView designEformFormInfo(@PathVariable String id, HttpServletRequest request) throws Exception {
        // Opens the form designer. isDesign and version come from the query string. When version
        // is empty the form's current version is used.
        String isDesign = request.getParameter("isDesign");
        String version = request.getParameter("version");
        //查询表单是否存在
        EformFormInfo eformFormInfo = formCacheUtils.getFormInfoByFormId(id);
        //查询模块节点是否存在
        String url = RestClientConfig.getRestHost("eform") + "/api/platform6/eform/manage/getEformComponent/v1";
        // A missing form makes eformFormInfo null, and this line throws before any REST call is
        // made.
        ResponseMsg<EformComponent> responseMsg2 = RestClient.doPost(url, eformFormInfo.getEformComponentId(), new GenericType<ResponseMsg<EformComponent>>() {
        });
        if (responseMsg2.getRetCode().equals("200")) {
            EformComponent eformComponent = responseMsg2.getResponseBody();
            //查询分类节点是否存在
            url = RestClientConfig.getRestHost("eform") + "/api/platform6/eform/manage/getParentEformTypeList/v1";
            ResponseMsg<List<EformType>> responseMsg3 = RestClient.doPost(url, eformComponent.getEformTypeId(), new GenericType<ResponseMsg<List<EformType>>>() {
            });
            if (responseMsg3.getRetCode().equals("200")) {
                List<EformType> parentEformTypeList = responseMsg3.getResponseBody();
                // Builds the breadcrumb shown in the designer from the type chain returned by
                // getParentEformTypeList, then the component name, then the form name. Example:
                // types A and B, component C and form F give "A/B/C/F".
                String formPath = "";
                for (EformType eformType : parentEformTypeList) {
                    formPath += eformType.getName();
                    formPath += "/";
                }
                formPath += eformComponent.getComponentName();
                formPath += "/";
                formPath += eformFormInfo.getFormName();
                if (StringUtils.isEmpty(version)) {
                    version = eformFormInfo.getCurrentVersion();
                }
                // A null record means this version was never saved. The content fields then stay
                // empty and the page falls into the new-design branch below.
                EformTabForm eformTabForm = formCacheUtils.getRestEformTabForm(id, version);
                String tableName = "";
                String formContent = "";
                String formContentCss = "";
                String formContentJs = "";
                String formContentUrlCss = "";
                if (eformTabForm != null) {
                    try {
                        try {
                            // The stored table name is read only when isDesign is absent. A failed
                            // table lookup is printed and ignored, which leaves tableName empty.
                            if (isDesign == null) {
                                DbTable table = formCacheUtils.getTablesBytableId(eformTabForm.getTableId());
                                tableName = table.getTableName();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The stored content is UTF-8 HTML. The fixed wrapper removed from
                        // formContentCss a few lines below drops its first 54 and last 4
                        // characters. A null or shorter tableCss throws there, and only
                        // UnsupportedEncodingException is caught in this block.
                        formContent = new String(eformTabForm.getFormContent(), "UTF-8");
                        formContentCss = eformTabForm.getTableCss();
                        formContentJs = eformTabForm.getTableJs();
                        formContentUrlCss = eformTabForm.getTableUrlCss();
                        // Only the inner HTML of the first .mce-content-body element is kept.
                        // Content without such an element makes get(0) throw, which ends the
                        // request.
                        Document doc = editorUtils.StringToDocument(formContent);
                        Elements elements = doc.select(".mce-content-body");
                        formContent = elements.get(0).html();
                        // Tabs and line breaks are removed so the content fits on one line.
                        formContent = formContent.replaceAll("\t|\r|\n", "");
                        // Backslashes are doubled before the quotes are escaped, so the
                        // backslashes added for the quotes are not doubled again. Example: a'b\c
                        // becomes a\'b\\c.
                        formContent = formContent.replaceAll("\\\\", "\\\\\\\\");
                        formContent = formContent.replaceAll("'", "\\\\'");
                        formContent = formContent.replaceAll("\\\"", "\\\\\"");
                        // 去掉样式内容外层的固定包裹部分
                        formContentCss = formContentCss.substring(54, formContentCss.length() - 4);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }

                ModelAndView mv = new ModelAndView();
                // funinfo arrives with 【 and 】 in place of braces, and they are turned back into {
                // and } before the value reaches the view.
                String funinfo = request.getParameter("funinfo");
                if (funinfo != null && !funinfo.equals("")) {
                    funinfo = funinfo.replaceAll("【", "{");
                    funinfo = funinfo.replaceAll("】", "}");
                    mv.addObject("funinfo", funinfo);
                }

                mv.addObject("eformFormInfo", eformFormInfo);
                mv.addObject("formPath", formPath);
                mv.addObject("eformInfoStyle", eformFormInfo.getFormStyle());
                // The new-design branch runs only with no table name, no funinfo and isDesign not
                // "true". Example: isDesign "false" skips the table read above, leaves tableName
                // empty and still lands here. The other branch hands the saved content, CSS, JS
                // and URL CSS to the page.
                if (StringUtils.isBlank(tableName) && (funinfo == null) && (isDesign == null || !"true".equals(isDesign))) {
                    String dataSourceId = eformFormInfo.getDataSourceId();
                    // A new design starts from the form's data-source table. Its name and column
                    // list are exposed, and nothing is added when the form has no data source.
                    if (StringUtils.isNotBlank(dataSourceId)) {
                        DbTable dbTable = formCacheUtils.getTablesBytableId(dataSourceId);
                        tableName = dbTable.getTableName();
                        List<DbTableColDTO> columnsList = formCacheUtils.getColumnsBytableId(dbTable.getId());
                        String columnsListString = JsonHelper.getInstance().writeValueAsString(columnsList);
                        // Removes the two-character escape sequences \r\n, \r and \n from the
                        // column JSON, so column texts arrive without line breaks.
                        columnsListString = columnsListString.replaceAll("\\\\r\\\\n|\\\\r|\\\\n", "");
                        mv.addObject("tableName", tableName);
                        mv.addObject("columnsList", columnsListString);
                    }
                } else {
                    mv.addObject("tableName", tableName);
                    mv.addObject("formContent", formContent);
                    mv.addObject("formContentCss", formContentCss);
                    mv.addObject("formContentJs", formContentJs);
                    mv.addObject("formContentUrlCss", formContentUrlCss);
                }
                // isDesign, the publish status and the resolved version are sent on every path,
                // including the new-design one.
                mv.addObject("isDesign", isDesign);
                mv.addObject("publishStatus", eformFormInfo.getPublishStatus());
                mv.addObject("version", version);
                mv.setViewName("avicit/platform6/eform/formdesign/designPage");
                return mv;
            } else {
                throw new RuntimeException(responseMsg3.getErrorDesc());
            }
        } else {
            throw new RuntimeException(responseMsg2.getErrorDesc());
        }

    }

    @RequestMapping({"/getEformFormInfoContent/{id}/{version}"})
    @ResponseBody
    public String getEformFormInfoContent(@PathVariable String id, @PathVariable String version) throws Exception {
        // Returns one version's stored form HTML without its fixed wrapper. Tabs and line breaks
        // are stripped first, then the first 30 and last 6 characters are dropped. A missing
        // version record or shorter content throws to the caller.
        EformTabForm eformTabForm = formCacheUtils.getRestEformTabForm(id, version);
        String formContent = new String(eformTabForm.getFormContent(), "UTF-8");
        formContent = formContent.replaceAll("\t|\r|\n", "");
        // 去掉表单内容外层的固定包裹部分
        formContent = formContent.substring(30, formContent.length() - 6);
        Map<String, Object> back = new HashMap<String, Object>();
        back.put("result", "1");
        back.put("data", formContent);
        return JsonHelper.getInstance().writeValueAsString(back);
    }

    //发布eform表单信息
    @RequestMapping({"/publishEformFormInfo"})
    @ResponseBody
    @GrantMethod
    public String publishEformFormInfo(HttpServletRequest request, @CookieValue(value = "P_L_CODE", defaultValue = "zh_CN") String langcode) {
        // Generates the JSP for one form version and marks the form published. Everything runs in
        // one try, so any failure, such as missing layout bytes, is reported as msg instead of
        // propagating.
        String id = request.getParameter("id");
        String version = request.getParameter("version");
        Map<String, Object> back = new HashMap<>();
        try {
            //获取表单信息
            EformFormInfo formInfo = formCacheUtils.getFormInfoByFormId(id);
            if (StringUtils.isEmpty(version)) {
                version = formInfo.getCurrentVersion();
            }
            //查询表单并确定版本为当前版本
            EformTabForm restEformTabForm = formCacheUtils.getRestEformTabForm(id, version);
            // Publishing requires a saved version record. Without one the caller gets a prompt to
            // edit and save the form first.
            if (restEformTabForm == null) {
                back.put("msg", "请先编辑并保存该表单！");
                return JsonHelper.getInstance().writeValueAsString(back);
            }
            // The target table comes from the version record's tableId, not from the form's
            // dataSourceId as in doCreateJsp.
            DbTable table = formCacheUtils.getTablesBytableId(restEformTabForm.getTableId());
            String pubstatus = "0";
            byte[] layoutByte = restEformTabForm.getFormLayout();
            byte[] scriptByte = restEformTabForm.getFormScript();
            byte[] contentByte = restEformTabForm.getFormContent();
            String cssPath = restEformTabForm.getTableCss();
            String jsPath = restEformTabForm.getTableJs();
            String urlCssPath = restEformTabForm.getTableUrlCss();

            // Layout and content must be present, since both are decoded without null checks. A
            // missing script stays null and is passed on as null.
            String layout = new String(layoutByte, "UTF-8");//表单区域html内容
            String script = null;
            if (scriptByte != null) {
                script = new String(scriptByte, "UTF-8");//表单区域脚本
            }
            String content = new String(contentByte, "UTF-8");//表单整体内容
            Map<String, String> subTable = editorUtils.DocumentToSubdata(
                    editorUtils.StringToDocument(content), langcode, false, formInfo.getFormStyle(), id, false);
            // Forms whose isBpm is "Y" use the "bpm-layout" template and all others use
            // "add-layout". A null isBpm throws here.
            String type = "add-layout";
            if (formInfo.getIsBpm().equals("Y")) {
                type = "bpm-layout";
            }
            //处理url
            formInfo.putAttr("tableJs", jsPath);

            // The tableCss attribute receives only the URL CSS, while cssPath becomes the stored
            // CSS followed by the URL CSS. Example: "a.css" and "b.css" give cssPath
            // "a.css,b.css", and an empty URL CSS leaves cssPath as "a.css".
            formInfo.putAttr("tableCss", urlCssPath);
            if (!"".equals(urlCssPath) && !StringUtils.isEmpty(urlCssPath)) {
                cssPath = cssPath + "," + urlCssPath;
            }

            // The JSP is regenerated on every publish, including for forms that are already
            // published. The version record's last-update date is passed along with the content.
            formCacheUtils.createJSP(table.getTableName(), formInfo, layout, script, subTable, formInfo.getFormStyle(), type, version, cssPath, restEformTabForm.getLastUpdateDate());
            if (formInfo.getPublishStatus() != null) {
                pubstatus = formInfo.getPublishStatus();
            }
            // Only a form not yet in status "1" is switched to published and enabled and reported
            // to publishForm. Republishing just rewrites the JSP.
            if (!pubstatus.equals("1")) {
                formInfo.setPublishStatus("1");
                formInfo.setEnabled("Y");
                // The table name and the layout type travel as path segments of the publishForm
                // URL, and the updated form info goes in the body.
                String url = RestClientConfig.getRestHost("eform") + "/api/platform6/eform/manage/publishForm/" + table.getTableName() + "/" + type + "/v1";
                ResponseMsg<Map<String, Object>> responseMsg = RestClient.doPost(url, formInfo, new GenericType<ResponseMsg<Map<String, Object>>>() {
                });
                if (!responseMsg.getRetCode().equals("200")) {
                    throw new RuntimeException(responseMsg.getErrorDesc());
                }
            }
            back.put("result", "1");
            back.put("data", formInfo);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            back.put("msg", e.getMessage());
            return JsonHelper.getInstance().writeValueAsString(back);
        }
        return JsonHelper.getInstance().writeValueAsString(back);
    }

    /**
     * 生成编辑界面界面jsp
     */
    @RequestMapping({"/doCreateJsp"})
    @ResponseBody
    @GrantMethod
    public String doCreateJsp(HttpServletRequest request, @CookieValue(value = "P_L_CODE", defaultValue = "zh_CN") String langcode) {
        // Regenerates one form's JSP without touching its publish status. It differs from
        // publishing in where the table and the layout come from.
        String id = request.getParameter("id");
        String version = request.getParameter("version");
        Map<String, Object> back = new HashMap<>();
        try {
            //获取表单信息
            EformFormInfo formInfo = formCacheUtils.getFormInfoByFormId(id);
            if (StringUtils.isEmpty(version)) {
                version = formInfo.getCurrentVersion();
            }
            //已发布表单数据表
            EformTabForm restEformTabForm = formCacheUtils.getRestEformTabForm(id, version);
            // The table here comes from the form's dataSourceId. A missing version record makes
            // the getFormContent call below throw, which is reported as msg.
            DbTable table = formCacheUtils.getTablesBytableId(formInfo.getDataSourceId());

            byte[] contentByte = restEformTabForm.getFormContent();
            String cssPath = restEformTabForm.getTableCss();
            String jsPath = restEformTabForm.getTableJs();
            String urlCssPath = restEformTabForm.getTableUrlCss();

            String content = new String(contentByte, "UTF-8");//表单整体内容
            //转换表单区域文档
            Document doc = editorUtils.StringToDocument(content);
            // Layout and script are rebuilt from the stored content through DocumentToLayout (keys
            // "dom" and "script") instead of using the stored layout and script bytes.
            Map<String, String> document = editorUtils.DocumentToLayout(doc, langcode, false, formInfo.getFormStyle(), id, false);
            String layout = document.get("dom");
            String script = document.get("script");//表单区域脚本
            Map<String, String> subTable = editorUtils.DocumentToSubdata(
                    editorUtils.StringToDocument(content), langcode, false, formInfo.getFormStyle(), id, false);

            // Template choice and CSS joining follow the same rules as in publishEformFormInfo.
            String type = "add-layout";
            if (formInfo.getIsBpm().equals("Y")) {
                type = "bpm-layout";
            }
            //处理url
            formInfo.putAttr("tableJs", jsPath);

            formInfo.putAttr("tableCss", urlCssPath);
            if (!"".equals(urlCssPath) && !StringUtils.isEmpty(urlCssPath)) {
                cssPath = cssPath + "," + urlCssPath;
            }
            //生成文件
            formCacheUtils.createJSP(table.getTableName(), formInfo, layout, script, subTable, formInfo.getFormStyle(), type, version, cssPath, restEformTabForm.getLastUpdateDate());
            back.put("result", "1");
            back.put("data", formInfo);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            back.put("msg", e.getMessage());
            return JsonHelper.getInstance().writeValueAsString(back);
        }
        return JsonHelper.getInstance().writeValueAsString(back);
    }

    //重新生成所有编辑界面的jsp
    @RequestMapping({"/doCreateAllJsp"})
    @ResponseBody
    @GrantMethod
    public String doCreateAllJsp(HttpServletRequest request, @CookieValue(value = "P_L_CODE", defaultValue = "zh_CN") String langcode) {
        // Regenerates the JSP of every form whose publish status is "1", each at its current
        // version and using its stored layout bytes. An exception on any form stops the loop, and
        // the reply then holds msg instead of result.
        Map<String, Object> back = new HashMap<>();
        try {
            EformFormInfo eformFormInfo = new EformFormInfo();
            eformFormInfo.setPublishStatus("1");
            List<EformFormInfo> selectEformFormInfoList = formCacheUtils.selectEformFormInfoList(eformFormInfo);
            if (selectEformFormInfoList != null) {
                for (EformFormInfo formInfo : selectEformFormInfoList) {
                    // Forms without a data source, without a record for their current version, or
                    // whose table cannot be found are skipped silently.
                    if (StringUtils.isBlank(formInfo.getDataSourceId())) {
                        continue;
                    }
                    EformTabForm restEformTabForm = formCacheUtils.getRestEformTabForm(formInfo.getId(), formInfo.getCurrentVersion());
                    if (restEformTabForm == null) continue;
                    DbTable table = formCacheUtils.getTablesBytableId(formInfo.getDataSourceId());
                    if (table == null) continue;
                    byte[] layoutByte = restEformTabForm.getFormLayout();
                    byte[] scriptByte = restEformTabForm.getFormScript();
                    byte[] contentByte = restEformTabForm.getFormContent();
                    String cssPath = restEformTabForm.getTableCss();
                    String jsPath = restEformTabForm.getTableJs();
                    String urlCssPath = restEformTabForm.getTableUrlCss();
                    String content = new String(contentByte, "UTF-8");//表单整体内容
                    String layout = new String(layoutByte, "UTF-8");//表单区域html内容
                    String script = null;
                    if (scriptByte != null) {
                        script = new String(scriptByte, "UTF-8");//表单区域脚本
                    }
                    Map<String, String> subTable = editorUtils.DocumentToSubdata(
                            editorUtils.StringToDocument(content), langcode, false, formInfo.getFormStyle(), formInfo.getId(), false);
                    String type = "add-layout";
                    if (formInfo.getIsBpm().equals("Y")) {
                        type = "bpm-layout";
                    }
                    //处理url
                    formInfo.putAttr("tableJs", jsPath);

                    formInfo.putAttr("tableCss", urlCssPath);
                    if (!"".equals(urlCssPath) && !StringUtils.isEmpty(urlCssPath)) {
                        cssPath = cssPath + "," + urlCssPath;
                    }

                    // The CSS joining and template choice repeat the single-form rules, and each
                    // form's JSP is written as soon as it is prepared.
                    formCacheUtils.createJSP(table.getTableName(), formInfo, layout, script, subTable, formInfo.getFormStyle(), type, formInfo.getCurrentVersion(), cssPath, restEformTabForm.getLastUpdateDate());
                }
                // result "1" is set only when the query returned a list. A null list answers an
                // empty object.
                back.put("result", "1");
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            back.put("msg", e.getMessage());
            return JsonHelper.getInstance().writeValueAsString(back);
        }
        return JsonHelper.getInstance().writeValueAsString(back);
    }

    //设置表单是否有效
    @RequestMapping({"/enableEformFormInfo"})
    @ResponseBody
    public String enableEformFormInfo(HttpServletRequest request) {
        // Toggles a form's enabled flag. "Y" becomes "N", and any other value, including "N" or an
        // empty string, becomes "Y". A null flag throws before anything is updated.
        String id = request.getParameter("id");
        String url = RestClientConfig.getRestHost("eform") + "/api/platform6/eform/manage/getEformFormInfo/v1";
        ResponseMsg<EformFormInfo> responseMsg = RestClient.doPost(url, id, new GenericType<ResponseMsg<EformFormInfo>>() {
        });
        if (responseMsg.getRetCode().equals("200")) {
            EformFormInfo eformFormInfo = responseMsg.getResponseBody();
            if (eformFormInfo.getEnabled().equals("Y")) {
                eformFormInfo.setEnabled("N");
            } else {
                eformFormInfo.setEnabled("Y");
            }

            Map<String, Object> back = new HashMap<String, Object>();
            try {
                String url2 = RestClientConfig.getRestHost("eform") + "/api/platform6/eform/manage/updateEformFormInfo/v1";
                // The whole form record is posted back with only the flag changed. On success the
                // cached form info is deleted, just as in updateEformFormInfo.
                ResponseMsg<Map<String, Object>> responseMsg2 = RestClient.doPost(url2, eformFormInfo, new GenericType<ResponseMsg<Map<String, Object>>>() {
                });
                if (responseMsg2.getRetCode().equals("200")) {
                    back = responseMsg2.getResponseBody();
                    //清除缓存中的表单信息
                    CacheHelper.getInstance().del("platform6:eform:formInfo:" + eformFormInfo.getId());
                } else {
                    throw new RuntimeException(responseMsg2.getErrorDesc());
                }
            } catch (Exception e) {
                // A failed update is only logged. The reply is then an empty object and the cache
                // is left untouched.
                logger.error(e.getMessage(), e);
            }
            return JsonHelper.getInstance().writeValueAsString(back);
        } else {
            throw new RuntimeException(responseMsg.getErrorDesc());
        }
    }


    /**
     * 根据节点id搜索已发布eform流程表单名称Tree
     */
    @RequestMapping({"/getPublishEformByEformType"})
    @ResponseBody
    public String getPublishEformByEformType(HttpServletRequest request) {
        // Builds one expansion of a tree of types and published forms. Without an id parameter the
        // reply is an empty string rather than JSON.
        String orgId = SessionHelper.getCurrentOrgIdentity(request);
        // 获取当前组织标识
        String eformTypeId = request.getParameter("id");
        if (eformTypeId == null) {
            return "";
        }
        EformType parm = new EformType();
        parm.setParentId(eformTypeId);
        parm.setOrgIdentity(orgId);
        //查询所有子级节点
        String url = RestClientConfig.getRestHost("eform") + "/api/platform6/eform/manage/selectEformTypeList/v1";
        ResponseMsg<List<EformType>> responseMsg = RestClient.doPost(url, parm, new GenericType<ResponseMsg<List<EformType>>>() {
        });
        if (responseMsg.getRetCode().equals("200")) {
            List<EformType> eformTypeList = responseMsg.getResponseBody();
            List<EformType> allEformTypeList = new ArrayList<EformType>();
            allEformTypeList.addAll(eformTypeList);//页面的根节点

            // At the root the children of each top-level type are added as well, as in
            // getEformTypeTree.
            if ("-1".equals(eformTypeId)) {
                for (EformType eformType : eformTypeList) {
                    EformType subParm = new EformType();
                    subParm.setParentId(eformType.getId());
                    subParm.setOrgIdentity(orgId);
                    ResponseMsg<List<EformType>> subResponseMsg = RestClient.doPost(url, subParm, new GenericType<ResponseMsg<List<EformType>>>() {
                    });
                    if (subResponseMsg.getRetCode().equals("200")) {
                        List<EformType> subEformTypeList = subResponseMsg.getResponseBody();
                        allEformTypeList.addAll(subEformTypeList);
                    } else {
                        throw new RuntimeException(subResponseMsg.getErrorDesc());
                    }
                }
            }

            // isBpm and formsType are passed to the service as filters next to the type id.
            String isBpm = request.getParameter("isBpm");
            String formsType = request.getParameter("formsType");
            request.getParameter("isProxy");
            url = RestClientConfig.getRestHost("eform") + "/api/platform6/eform/manage/getPublishEformByEformType/v1";
            Muti3Bean parm3 = new Muti3Bean();
            parm3.setDto1(eformTypeId);
            parm3.setDto2(isBpm);
            parm3.setDto3(formsType);
            ResponseMsg<List<BpmFormView>> responseMsg2 = RestClient.doPost(url, parm3, new GenericType<ResponseMsg<List<BpmFormView>>>() {
            });
            if (responseMsg2.getRetCode().equals("200")) {
                List<BpmFormView> bpmFormViewList = responseMsg2.getResponseBody();
                List<Map> backList = new ArrayList<Map>();
                for (int i = 0; i < allEformTypeList.size(); i++) {
                    EformType formType = allEformTypeList.get(i);
                    Map item = new HashMap();
                    item.put("id", formType.getId());
                    item.put("pId", formType.getParentId());
                    item.put("name", formType.getName());
                    // Every type node is marked as expandable here, with no per-node check. This
                    // saves the extra REST call made per node by getEformTypeTree.
                    item.put("isParent", "true");
                    if (formType.getParentId().equals("-1")) {
                        item.put("open", "true");
                    }
                    item.put("attribute", formType);
                    backList.add(item);
                }
                // Form nodes carry type "form" and hang under the requested node id. The full
                // BpmFormView is attached as the node's attribute for the page to use.
                for (int i = 0; i < bpmFormViewList.size(); i++) {
                    BpmFormView bpmFormView = bpmFormViewList.get(i);
                    Map item = new HashMap();
                    item.put("type", "form");
                    item.put("id", bpmFormView.getId());
                    item.put("pId", eformTypeId);
                    item.put("name", bpmFormView.getFormName());
                    item.put("attribute", bpmFormView);
                    backList.add(item);
                }
                return JsonHelper.getInstance().writeValueAsString(backList);
            } else {
                throw new RuntimeException(responseMsg2.getErrorDesc());
            }
        } else {
            throw new RuntimeException(responseMsg.getErrorDesc());
        }
    }

    /**
     * 搜索已发布eform流程表单名称Tree
     */
    @RequestMapping({"/getPublishEformTreeBySearch"})
    @ResponseBody
    public String getPublishEformTreeBySearch(HttpServletRequest request) {
        // Search variant of the published-form tree. The service receives the search text, isBpm,
        // formsType and the session organization in that order, and its node maps are returned
        // unchanged.
        String orgId = SessionHelper.getCurrentOrgIdentity(request);
        // 获取当前组织标识
        String searchParm = request.getParameter("searchParm");
        String isBpm = request.getParameter("isBpm");
        String formsType = request.getParameter("formsType");
        String url = RestClientConfig.getRestHost("eform") + "/api/platform6/eform/manage/getPublishEformTreeBySearch/v1";
        Muti4Bean parm = new Muti4Bean();
        parm.setDto1(searchParm);
        parm.setDto2(isBpm);
        parm.setDto3(formsType);
        parm.setDto4(orgId);
        ResponseMsg<List<Map>> responseMsg = RestClient.doPost(url, parm, new GenericType<ResponseMsg<List<Map>>>() {
        });
        if (responseMsg.getRetCode().equals("200")) {
            List<Map> backList = responseMsg.getResponseBody();
            return JsonHelper.getInstance().writeValueAsString(backList);
        } else {
            throw new RuntimeException(responseMsg.getErrorDesc());
        }
    }

    /**
     * 根据节点id
     * 获取该节点下的所有列表视图的分类
     */
    @RequestMapping({"/getPublishViewByEformType"})
    @ResponseBody
    public String getPublishViewByEformType(HttpServletRequest request) {
        // Builds one expansion of a tree of types and published views, following the same
        // type-node rules as getPublishEformByEformType.
        String orgId = SessionHelper.getCurrentOrgIdentity(request);
        // 获取当前组织标识
        String eformTypeId = request.getParameter("id");
        if (eformTypeId == null) {
            return "";
        }
        EformType parm = new EformType();
        parm.setParentId(eformTypeId);
        parm.setOrgIdentity(orgId);
        //查询所有子级节点
        String url = RestClientConfig.getRestHost("eform") + "/api/platform6/eform/manage/selectEformTypeList/v1";
        ResponseMsg<List<EformType>> responseMsg = RestClient.doPost(url, parm, new GenericType<ResponseMsg<List<EformType>>>() {
        });
        if (responseMsg.getRetCode().equals("200")) {
            List<EformType> eformTypeList = responseMsg.getResponseBody();
            List<EformType> allEformTypeList = new ArrayList<EformType>();
            allEformTypeList.addAll(eformTypeList);//页面的根节点

            if ("-1".equals(eformTypeId)) {
                for (EformType eformType : eformTypeList) {
                    EformType subParm = new EformType();
                    subParm.setParentId(eformType.getId());
                    subParm.setOrgIdentity(orgId);
                    ResponseMsg<List<EformType>> subResponseMsg = RestClient.doPost(url, subParm, new GenericType<ResponseMsg<List<EformType>>>() {
                    });
                    if (subResponseMsg.getRetCode().equals("200")) {
                        List<EformType> subEformTypeList = subResponseMsg.getResponseBody();
                        allEformTypeList.addAll(subEformTypeList);
                    } else {
                        throw new RuntimeException(subResponseMsg.getErrorDesc());
                    }
                }
            }
            // Views are collected per component of the requested type. Each component costs one
            // formCacheUtils lookup, limited to views with publish status "1" and enabled "Y".
            List<EformViewInfo> bpmFormViewList = new ArrayList<EformViewInfo>();
            url = RestClientConfig.getRestHost("eform") + "/api/platform6/eform/manage/getEformComponentListByType/v1";
            ResponseMsg<List<EformComponent>> responseMsg2 = RestClient.doPost(url, eformTypeId, new GenericType<ResponseMsg<List<EformComponent>>>() {
            });
            if (responseMsg2.getRetCode().equals("200")) {
                List<EformComponent> componentList = responseMsg2.getResponseBody();
                // A null component list or a null view list is treated as empty.
                if (componentList != null) {
                    for (EformComponent com : componentList) {
                        EformViewInfo parm3 = new EformViewInfo();
                        parm3.setEformComponentId(com.getId());
                        parm3.setPublishStatus("1");
                        parm3.setEnabled("Y");
                        List<EformViewInfo> lists = formCacheUtils.selectEformViewInfoList(parm3);
                        if (lists != null) {
                            bpmFormViewList.addAll(lists);
                        }
                    }
                }
                List<Map> backList = new ArrayList<Map>();
                for (int i = 0; i < allEformTypeList.size(); i++) {
                    EformType formType = allEformTypeList.get(i);
                    Map item = new HashMap();
                    item.put("id", formType.getId());
                    item.put("pId", formType.getParentId());
                    item.put("name", formType.getName());
                    item.put("isParent", "true");
                    if (formType.getParentId().equals("-1")) {
                        item.put("open", "true");
                    }
                    item.put("attribute", formType);
                    backList.add(item);
                }

                // View nodes take their name from viewName and hang under the requested node id,
                // like the form nodes in the form tree.
                if (bpmFormViewList != null) {
                    for (int i = 0; i < bpmFormViewList.size(); i++) {
                        EformViewInfo bpmFormView = bpmFormViewList.get(i);
                        Map item = new HashMap();
                        item.put("type", "form");
                        item.put("id", bpmFormView.getId());
                        item.put("pId", eformTypeId);
                        item.put("name", bpmFormView.getViewName());
                        item.put("attribute", bpmFormView);
                        backList.add(item);
                    }
                }
                return JsonHelper.getInstance().writeValueAsString(backList);
            } else {
                throw new RuntimeException(responseMsg2.getErrorDesc());
            }
        } else {
            throw new RuntimeException(responseMsg.getErrorDesc());
        }
    }

    /**
     * 查询列表视图：
     * 搜索已发布eform流程表单名称Tree
     */
    @RequestMapping({"/getPublishViewTreeBySearch"})
    @ResponseBody
    public String getPublishViewTreeBySearch(HttpServletRequest request) {
        // Search variant of the view tree. Only the search text and the session organization are
        // sent, and the service's node maps are returned unchanged.
        String orgId = SessionHelper.getCurrentOrgIdentity(request); // 获取当前组织标识
        String searchParm = request.getParameter("searchParm");
        String url = RestClientConfig.getRestHost("eform") + "/api/platform6/eform/manage/getPublishViewTreeBySearch/v1";
        Muti2Bean parm = new Muti2Bean();
        parm.setDto1(searchParm);
        parm.setDto2(orgId);
        ResponseMsg<List<Map>> responseMsg = RestClient.doPost(url, parm, new GenericType<ResponseMsg<List<Map>>>() {
        });
        if (responseMsg.getRetCode().equals("200")) {
            List<Map> backList = responseMsg.getResponseBody();
            return JsonHelper.getInstance().writeValueAsString(backList);
        } else {
            throw new RuntimeException(responseMsg.getErrorDesc());
        }
    }

    /**
     * 构造流程表单分类和模块ztree数据
     *
     * @param request
     * @return
     */
    @RequestMapping({"/getEformTypeAndComponentTree"})
    @ResponseBody
    @GrantMethod
    public String getEformTypeAndComponentTree(HttpServletRequest request) {
        // An explicit orgId parameter takes precedence over the session organization, so the tree
        // can be built for another organization.
        String orgId = request.getParameter("orgId");
        if (StringUtils.isEmpty(orgId)) {
            orgId = SessionHelper.getCurrentOrgIdentity(request);
        }
        // 获取当前组织标识
        String eformTypeId = request.getParameter("id");
        // Without an id parameter the reply is an empty string, as in the other published trees.
        if (eformTypeId == null) {
            return "";
        }
        EformType parm = new EformType();
        parm.setParentId(eformTypeId);
        parm.setOrgIdentity(orgId);
        //查询所有子级节点
        String url = RestClientConfig.getRestHost("eform") + "/api/platform6/eform/manage/selectEformTypeList/v1";
        ResponseMsg<List<EformType>> responseMsg = RestClient.doPost(url, parm, new GenericType<ResponseMsg<List<EformType>>>() {
        });
        if (responseMsg.getRetCode().equals("200")) {
            List<EformType> eformTypeList = responseMsg.getResponseBody();
            List<EformType> allEformTypeList = new ArrayList<EformType>();
            allEformTypeList.addAll(eformTypeList);//页面的根节点

            if ("-1".equals(eformTypeId)) {
                for (EformType eformType : eformTypeList) {
                    EformType subParm = new EformType();
                    subParm.setParentId(eformType.getId());
                    subParm.setOrgIdentity(orgId);
                    ResponseMsg<List<EformType>> subResponseMsg = RestClient.doPost(url, subParm, new GenericType<ResponseMsg<List<EformType>>>() {
                    });
                    if (subResponseMsg.getRetCode().equals("200")) {
                        List<EformType> subEformTypeList = subResponseMsg.getResponseBody();
                        allEformTypeList.addAll(subEformTypeList);
                    } else {
                        throw new RuntimeException(subResponseMsg.getErrorDesc());
                    }
                }
            }
            List<Map> backList = new ArrayList<Map>();
            for (int i = 0; i < allEformTypeList.size(); i++) {
                EformType formType = allEformTypeList.get(i);
                Map item = new HashMap();
                item.put("id", formType.getId());
                item.put("pId", formType.getParentId());
                item.put("name", formType.getName());
                item.put("isParent", "true");
                if (formType.getParentId().equals("-1")) {
                    item.put("open", "true");
                }
                item.put("attribute", formType);
                backList.add(item);
            }

            // Components of the requested type are appended as "component" nodes under the
            // requested id, after all the type nodes.
            url = RestClientConfig.getRestHost("eform") + "/api/platform6/eform/manage/getEformComponentListByType/v1";
            ResponseMsg<List<EformComponent>> responseMsg2 = RestClient.doPost(url, eformTypeId, new GenericType<ResponseMsg<List<EformComponent>>>() {
            });
            if (responseMsg2.getRetCode().equals("200")) {
                List<EformComponent> componentList = responseMsg2.getResponseBody();
                for (int i = 0; i < componentList.size(); i++) {
                    EformComponent component = componentList.get(i);
                    Map item = new HashMap();
                    item.put("type", "component");
                    item.put("id", component.getId());
                    item.put("pId", eformTypeId);
                    item.put("name", component.getComponentName());
                    backList.add(item);
                }
                return JsonHelper.getInstance().writeValueAsString(backList);
            } else {
                throw new RuntimeException(responseMsg2.getErrorDesc());
            }
        } else {
            throw new RuntimeException(responseMsg.getErrorDesc());
        }
    }

    /**
     * 修改表单所在分类
     *
     * @param request
     * @return
     */
    @RequestMapping({"/changeFormDirectory"})
    @ResponseBody
    public Map changeFormDirectory(HttpServletRequest request) {
        // Moves a form under another component. The form id and the component id are posted as a
        // Muti2Bean, and the service's map is returned unchanged.
        String eformFormInfoId = request.getParameter("eformFormInfoId");
        String componentId = request.getParameter("componentId");
        Muti2Bean parm = new Muti2Bean();
        parm.setDto1(eformFormInfoId);
        parm.setDto2(componentId);
        String url = RestClientConfig.getRestHost("eform") + "/api/platform6/eform/manage/changeFormDirectory/v1";
        ResponseMsg<Map<String, String>> responseMsg = RestClient.doPost(url, parm, new GenericType<ResponseMsg<Map<String, String>>>() {
        });
        if (responseMsg.getRetCode().equals("200")) {
            return responseMsg.getResponseBody();
        } else {
            throw new RuntimeException(responseMsg.getErrorDesc());
        }
    }


    /*******************-----------------表单数据部分-----------------------*******************/


    /**
     * 根据表ID获取列
     *
     * @param request
     * @return
     */
    @RequestMapping({"/getColumnsBytableId"})
    @ResponseBody
    public String getColumnsBytableId(HttpServletRequest request) throws Exception {
        // Returns the table's columns wrapped as {"result": "1", "data": [...]}, in the order
        // formCacheUtils provides them.
        String dbTableId = request.getParameter("dbTableId");

        List<DbTableColDTO> columnsList = formCacheUtils.getColumnsBytableId(dbTableId);
        Map<String, Object> resultBack = new HashMap<String, Object>();
        resultBack.put("result", "1");
        resultBack.put("data", columnsList);
        return JsonHelper.getInstance().writeValueAsString(resultBack);
    }

    /**
     * 根据表名获取列
     *
     * @param request
     * @return
     */
    @RequestMapping({"/getColumnsBytableName"})
    @ResponseBody
    public String getColumnsBytableName(HttpServletRequest request) throws Exception {
        // Looks up the table by name and keeps only the business columns. An unknown name throws
        // at tb.getId().
        String tableName = request.getParameter("tableName");
        DbTable tb = formCacheUtils.getTableBytableName(tableName);
        List<DbTableColDTO> columnsList = formCacheUtils.getColumnsBytableId(tb.getId());
        List<DbTableColDTO> columnsListBack = new ArrayList<DbTableColDTO>();
        for (DbTableColDTO dbTableColDTO : columnsList) {
            // Primary-key columns and the seven audit columns are dropped. Example: a table with
            // ID (key), NAME and CREATED_BY returns only NAME. The names are compared exactly, so
            // a lower-case created_by would be kept.
            if (!"Y".equals(dbTableColDTO.getColIsPk())) {
                if (!dbTableColDTO.getColName().equals("CREATION_DATE") &&
                        !dbTableColDTO.getColName().equals("CREATED_BY") &&
                        !dbTableColDTO.getColName().equals("LAST_UPDATE_DATE") &&
                        !dbTableColDTO.getColName().equals("LAST_UPDATED_BY") &&
                        !dbTableColDTO.getColName().equals("VERSION") &&
                        !dbTableColDTO.getColName().equals("LAST_UPDATE_IP") &&
                        !dbTableColDTO.getColName().equals("ORG_IDENTITY")) {
                    columnsListBack.add(dbTableColDTO);
                }
            }
        }
        return JsonHelper.getInstance().writeValueAsString(columnsListBack);
    }

    @RequestMapping({"/exportDbXml/{id}"})
    @GrantMethod
    public void exportDbXml(HttpServletResponse response, @PathVariable String id) throws Exception {
        // Streams a database model as an XML attachment named after the table. formCacheUtils
        // builds the list and XStream serializes it as UTF-8.
        DbTable dbTable = formCacheUtils.getTablesBytableId(id);
        List result = formCacheUtils.getDbExportXml(dbTable);
        try {
            String fileName = dbTable.getTableName() + ".xml";
            // URLEncoder gives the UTF-8 encoded file name and turns spaces into "+".
            response.setHeader("Content-disposition", "attachment;filename=" + URLEncoder.encode(fileName, "utf-8"));
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        OutputStream outputStream = null;
        try {
            outputStream = response.getOutputStream();
        } catch (IOException e2) {
            e2.printStackTrace();
        }
        try {
            // A stream that could not be obtained above stays null, and the write then fails
            // inside this try, where the error is only printed.
            XStream xstream = new XStream();
            String resultXml = xstream.toXML(result);
            outputStream.write(resultXml.getBytes(Charset.forName("UTF-8")));
            outputStream.flush();
            outputStream.close();
        } catch (Exception e3) {
            e3.printStackTrace();
        }

    }

    @RequestMapping({"/exportEformXml/{id}"})
    @GrantMethod
    public void exportEformXml(HttpServletRequest request, HttpServletResponse response, @PathVariable String id) throws Exception {
        // Streams a form's export list as an XML attachment named after the form.
        EformFormInfo eformFormInfo = formCacheUtils.getFormInfoByFormId(id);
        List result = formCacheUtils.getEformExportXml(eformFormInfo);
        try {
            String fileName = eformFormInfo.getFormName() + ".xml";
            String agent = request.getHeader("USER-AGENT");
            // When the user agent contains "firefox" after its first character, the name's GB2312
            // bytes are put into the header as raw ISO-8859-1 characters. Other browsers get the
            // URL-encoded UTF-8 name.
            if (agent != null && agent.toLowerCase().indexOf("firefox") > 0) {//firefox浏览器
                response.setHeader("Content-Disposition", "attachment; filename=" + new String(fileName.getBytes("GB2312"), "ISO-8859-1"));
            } else {
                response.setHeader("Content-disposition", "attachment;filename=" + URLEncoder.encode(fileName, "utf-8"));
            }
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        OutputStream outputStream = null;
        try {
            outputStream = response.getOutputStream();
        } catch (IOException e2) {
            e2.printStackTrace();
        }
        try {
            XStream xstream = new XStream();
            String resultXml = xstream.toXML(result);
            outputStream.write(resultXml.getBytes(Charset.forName("UTF-8")));
            outputStream.flush();
            outputStream.close();
        } catch (Exception e3) {
            e3.printStackTrace();
        }

    }

    /**
     * Shared reader for every import handler. It applies XStream's default type permissions and
     * also allows any class under the ixrano.platform6 packages, so the DTO lists written by the
     * export handlers can be read back.
     */
    private static XStream createImportXStream() {
        XStream xstream = new XStream();
        XStream.setupDefaultSecurity(xstream);
        xstream.allowTypesByWildcard(new String[]{"ixrano.platform6.**"});
        return xstream;
    }

    @RequestMapping({"/importDbXml"})
    @ResponseBody
    public String importDbXml(HttpServletRequest request, @RequestParam("xmlFile") MultipartFile[] files) {
        // Imports uploaded database-model XML files into the given model type. Each file's first
        // list element must be the DbTable. All files write to the same result map, so the reply
        // describes the last file only.
        String dbTableTypeId = request.getParameter("dbTableTypeId");
        Map result = new HashMap();
        if (files != null && files.length > 0) {
            for (MultipartFile file : files) {
                String fileName = file.getOriginalFilename();
                String fileType = fileName.contains(".") ? fileName.substring(fileName.lastIndexOf(".")) : "";
                long size = file.getSize();
                String tableId = "";
                try {
                    XStream xstream = createImportXStream();
                    List fileXml = (List) xstream.fromXML(file.getInputStream());
                    // A first element that is not a DbTable throws ClassCastException, which
                    // answers status "ERROR".
                    DbTable dbTable = (DbTable) fileXml.get(0);
                    tableId = dbTable.getId();
                    DbTable existDbTable = dbControlUtil.selectDbTable(tableId);
                    // A file whose table id already exists answers "EXIST" and imports nothing.
                    // Otherwise the executor inserts it and the table is echoed back with the
                    // requested type.
                    if (existDbTable == null || existDbTable.getId() == null) {
                        String status = iEformDBExecutorService.importDbXml(dbTableTypeId, fileXml, "insert");
                        result.put("status", status);
                        dbTable.setTableType(dbTableTypeId);
                        result.put("data", dbTable);
                        result.put("type", "insert");
                    } else {
                        result.put("status", "EXIST");
                    }
                } catch (ClassCastException e) {
                    // The delete uses the id read so far, which is still "" when the cast failed
                    // before an id was read.
                    dbControlUtil.deleteDbTable(tableId);
                    result.put("status", "ERROR");
                } catch (Exception e) {
                    result.put("error", e.getMessage());
                    // Other failures report the message and delete by the file's table id, so a
                    // partly inserted table does not remain under that id.
                    dbControlUtil.deleteDbTable(tableId);
                    e.printStackTrace();
                }
            }
        }
        return JsonHelper.getInstance().writeValueAsString(result);
    }

    @RequestMapping({"/importDbXmlNew"})
    @ResponseBody
    public String importDbXmlNew(HttpServletRequest request, @RequestParam("xmlFile") MultipartFile[] files) {
        // Imports a model under a new table name and comment given by the caller, instead of the
        // names in the file.
        String dbTableTypeId = request.getParameter("dbTableTypeId");
        String tableName = request.getParameter("tableName");
        String tableComments = request.getParameter("tableComments");
        Map result = new HashMap();
        if (files != null && files.length > 0) {
            for (MultipartFile file : files) {
                String fileName = file.getOriginalFilename();
                String fileType = fileName.contains(".") ? fileName.substring(fileName.lastIndexOf(".")) : "";
                long size = file.getSize();
                try {
                    XStream xstream = createImportXStream();
                    List fileXml = (List) xstream.fromXML(file.getInputStream());
                    DbTable dbTable = (DbTable) fileXml.get(0);
                    // The existence check uses the requested table name, not the id in the file. A
                    // name already in use answers "EXIST".
                    DbTable existDbTable = formCacheUtils.getTableBytableName(tableName);
                    if (existDbTable == null || existDbTable.getId() == null) {
                        String status = iEformDBExecutorService.importDbXmlNew(dbTableTypeId, fileXml, "insert", tableName, tableComments);
                        result.put("status", status);
                        dbTable.setTableType(dbTableTypeId);
                        result.put("data", dbTable);
                        result.put("type", "insert");
                    } else {
                        result.put("status", "EXIST");
                    }
                } catch (ClassCastException e) {
                    result.put("status", "ERROR");
                } catch (Exception e) {
                    e.printStackTrace();
                    result.put("status", "ERROR");
                    result.put("error", e.getMessage());
                }
            }
        }
        return JsonHelper.getInstance().writeValueAsString(result);
    }

    @RequestMapping({"/reImportDbXml"})
    @ResponseBody
    public String reImportDbXml(HttpServletRequest request, @RequestParam("xmlFile") MultipartFile[] files) {
        // Re-imports a file over an existing model, identified by dbTableId.
        String dbTableId = request.getParameter("dbTableId");
        Map result = new HashMap();
        if (files != null && files.length > 0) {
            for (MultipartFile file : files) {
                String fileName = file.getOriginalFilename();
                String fileType = fileName.contains(".") ? fileName.substring(fileName.lastIndexOf(".")) : "";
                long size = file.getSize();
                try {
                    XStream xstream = createImportXStream();
                    List fileXml = (List) xstream.fromXML(file.getInputStream());
                    DbTable dbTable = (DbTable) fileXml.get(0);
                    DbTable oldDbTable = formCacheUtils.getTablesBytableId(dbTableId);
                    if (oldDbTable != null && oldDbTable.getId() != null) {
                        // The file's table must match the existing one in id, table name and table
                        // type. Any difference answers "ERROR" with a message, and the executor is
                        // not called.
                        if (dbTable.getId().equals(oldDbTable.getId()) && dbTable.getTableName().equals(oldDbTable.getTableName()) && dbTable.getTableType().equals(oldDbTable.getTableType())) {
                            String status = iEformDBExecutorService.reImportDbXml(dbTableId, fileXml);
                            result.put("data", dbTable);
                            result.put("status", status);
                        } else {
                            result.put("status", "ERROR");
                            result.put("error", "与原存储模型表不统一，无法导入");
                        }
                    } else {
                        result.put("status", "ERROR");
                        result.put("error", "原存储模型不存在");
                    }

                } catch (ClassCastException e) {
                    result.put("status", "ERROR");
                    result.put("error", e.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                    result.put("status", "ERROR");
                    result.put("error", e.getMessage());
                }
            }
        }
        return JsonHelper.getInstance().writeValueAsString(result);
    }

    @RequestMapping({"/importEformXml"})
    @ResponseBody
    public String importEformXml(HttpServletRequest request, @RequestParam("xmlFile") MultipartFile[] files) {
        // Imports forms under the given component. Each file's first list element must be the
        // EformFormInfo.
        String eformComponentId = request.getParameter("eformComponentId");
        Map result = new HashMap();
        if (files != null && files.length > 0) {
            for (MultipartFile file : files) {
                String fileName = file.getOriginalFilename();
                String fileType = fileName.contains(".") ? fileName.substring(fileName.lastIndexOf(".")) : "";
                long size = file.getSize();
                try {
                    XStream xstream = createImportXStream();
                    List fileXml = (List) xstream.fromXML(file.getInputStream());
                    String orgId = SessionHelper.getCurrentOrgIdentity(request);
                    // The session organization's code goes to the service as the fourth bean
                    // value. An organization that cannot be found throws here, which answers
                    // "ERROR".
                    String orgCode = orgAPI.getSysOrgBySysOrgId(orgId).getOrgCode();
                    EformFormInfo eformFormInfo = (EformFormInfo) fileXml.get(0);
                    EformFormInfo para = new EformFormInfo();
                    para.setId(para.getId());
                    // A form id that already exists answers "EXIST". Otherwise the whole file list
                    // is sent with mode "insert", and the echoed form carries the target component
                    // id.
                    EformFormInfo existEformFormInfo = formCacheUtils.getFormInfoByFormId(eformFormInfo.getId());
                    if (existEformFormInfo == null || existEformFormInfo.getId() == null) {
                        String url = RestClientConfig.getRestHost("eform") + "/api/platform6/eform/manage/importEformXml/v1";
                        Muti4Bean parm = new Muti4Bean();
                        parm.setDto1(eformComponentId);
                        parm.setDto2(fileXml);
                        parm.setDto3("insert");
                        parm.setDto4(orgCode);
                        ResponseMsg<String> responseMsg = RestClient.doPost(url, parm, new GenericType<ResponseMsg<String>>() {
                        });
                        if (!responseMsg.getRetCode().equals("200")) {
                            throw new RuntimeException(responseMsg.getErrorDesc());
                        }
                        result.put("status", responseMsg.getResponseBody());
                        eformFormInfo.setEformComponentId(eformComponentId);
                        result.put("data", eformFormInfo);
                        result.put("type", "insert");
                    } else {
                        result.put("status", "EXIST");
                    }
                } catch (ClassCastException e) {
                    result.put("status", "ERROR");
                } catch (Exception e) {
                    e.printStackTrace();
                    result.put("status", "ERROR");
                    result.put("error", e.getMessage());
                }
            }
        }
        return JsonHelper.getInstance().writeValueAsString(result);
    }

    @RequestMapping({"/importEformXmlNew"})
    @ResponseBody
    public String importEformXmlNew(HttpServletRequest request, @RequestParam("xmlFile") MultipartFile[] files) {
        // Copies forms into the given component. There is no existence check, because every file
        // gets a fresh id from ComUtil.getId().
        String eformComponentId = request.getParameter("eformComponentId");
        Map result = new HashMap();
        if (files != null && files.length > 0) {
            for (MultipartFile file : files) {
                String fileName = file.getOriginalFilename();
                String fileType = fileName.contains(".") ? fileName.substring(fileName.lastIndexOf(".")) : "";
                long size = file.getSize();
                try {
                    XStream xstream = createImportXStream();
                    List fileXml = (List) xstream.fromXML(file.getInputStream());
                    String orgId = SessionHelper.getCurrentOrgIdentity(request);
                    String orgCode = orgAPI.getSysOrgBySysOrgId(orgId).getOrgCode();
                    EformFormInfo eformFormInfo = (EformFormInfo) fileXml.get(0);
                    // The same fresh id is sent to the service as dto5 and set on the echoed form,
                    // so the page refers to the new copy.
                    String formId = ComUtil.getId();

                    String url = RestClientConfig.getRestHost("eform") + "/api/platform6/eform/manage/importEformXmlNew/v1";
                    Muti5Bean parm = new Muti5Bean();
                    parm.setDto1(eformComponentId);
                    parm.setDto2(fileXml);
                    parm.setDto3("insert");
                    parm.setDto4(orgCode);
                    parm.setDto5(formId);
                    ResponseMsg<String> responseMsg = RestClient.doPost(url, parm, new GenericType<ResponseMsg<String>>() {
                    });
                    if (!responseMsg.getRetCode().equals("200")) {
                        throw new RuntimeException(responseMsg.getErrorDesc());
                    }
                    result.put("status", responseMsg.getResponseBody());
                    eformFormInfo.setEformComponentId(eformComponentId);
                    eformFormInfo.setId(formId);
                    // The echoed form code is the org code, the original code and "_copy", joined
                    // by underscores. Example: org code ORG1 and code leave give ORG1_leave_copy.
                    eformFormInfo.setFormCode(orgCode + "_" + eformFormInfo.getFormCode() + "_copy");
                    result.put("data", eformFormInfo);
                    result.put("type", "insert");
                } catch (ClassCastException e) {
                    result.put("status", "ERROR");
                } catch (Exception e) {
                    e.printStackTrace();
                    result.put("status", "ERROR");
                    result.put("error", e.getMessage());
                }
            }
        }
        return JsonHelper.getInstance().writeValueAsString(result);
    }


    @RequestMapping({"/reImportEformXml"})
    @ResponseBody
    public String reImportEformXml(HttpServletRequest request, @RequestParam("xmlFile") MultipartFile file) {
        // Re-imports one form file over the existing form formId at the requested version. The
        // file's form and the target must use the same data-source table.
        String eformComponentId = request.getParameter("eformComponentId");
        String formId = request.getParameter("formId");
        String version = request.getParameter("currentVersion");
        Map result = new HashMap();
        if (file != null) {
            String fileName = file.getOriginalFilename();
            String fileType = fileName.contains(".") ? fileName.substring(fileName.lastIndexOf(".")) : "";
            long size = file.getSize();
            try {
                XStream xstream = createImportXStream();
                List fileXml = (List) xstream.fromXML(file.getInputStream());
                String orgId = SessionHelper.getCurrentOrgIdentity(request);
                String orgCode = orgAPI.getSysOrgBySysOrgId(orgId).getOrgCode();
                EformFormInfo eformFormInfo = (EformFormInfo) fileXml.get(0);
                EformFormInfo oldEformFormInfo = formCacheUtils.getFormInfoByFormId(eformFormInfo.getId());
                EformFormInfo nowEformFormInfo = formCacheUtils.getFormInfoByFormId(formId);
                // A target without a data source, or one whose data source differs from the
                // file's, gets a message stored as status. Exception("") is then thrown to reach
                // the catch block.
                if (nowEformFormInfo.getDataSourceId() == null) {
                    result.put("status", "表单无对应存储模型，无法导入！");
                    throw new Exception("");
                }
                if (!nowEformFormInfo.getDataSourceId().equals(eformFormInfo.getDataSourceId())) {
                    result.put("status", "导入表单存储模型与原表单不同，无法导入！");
                    throw new Exception("");
                }
                // From here on eformFormInfo is the target form, so the reply echoes the existing
                // record, not the file's.
                eformFormInfo = formCacheUtils.getFormInfoByFormId(formId);
                String url = RestClientConfig.getRestHost("eform") + "/api/platform6/eform/manage/reImportEformXml/v1";
                Muti5Bean parm = new Muti5Bean();
                parm.setDto1(eformComponentId);
                parm.setDto2(fileXml);
                parm.setDto3(version);
                parm.setDto4(orgCode);
                parm.setDto5(formId);
                ResponseMsg<String> responseMsg = RestClient.doPost(url, parm, new GenericType<ResponseMsg<String>>() {
                });
                if (!responseMsg.getRetCode().equals("200")) {
                    throw new RuntimeException(responseMsg.getErrorDesc());
                }
                result.put("status", responseMsg.getResponseBody());
                result.put("data", eformFormInfo);
                result.put("type", "insert");
            } catch (ClassCastException e) {
                result.put("status", "表单XML格式错误！");
            } catch (Exception e) {
                e.printStackTrace();
                // putIfAbsent keeps a status message set before the throw; other failures get
                // "ERROR". For the deliberate throws, error is the empty message.
                result.putIfAbsent("status", "ERROR");
                result.put("error", e.getMessage());
            }
        }
        return JsonHelper.getInstance().writeValueAsString(result);
    }

    @RequestMapping({"/getAllEformFormList"})
    @ResponseBody
    public List<EformFormInfo> getAllEformFormList(HttpServletRequest request) throws Exception {
        // Returns the form records of the embedded forms placed on one form version. Only controls
        // in the "main" list whose domType is "form-box" count, and each one's formid is looked
        // up.
        List<EformFormInfo> eformFormList = new ArrayList<EformFormInfo>();
        String formId = request.getParameter("id");
        String formVersion = request.getParameter("version");

        Map<String, Object> controls = editorUtils.getAllControlByFormId(formId, formVersion);
        List<Map<String, String>> mainList = (List<Map<String, String>>) controls.get("main");
        for (Map<String, String> m : mainList) {
            if ("form-box".equals(m.get("domType"))) {
                eformFormList.add(formCacheUtils.getFormInfoByFormId(m.get("formid")));
            }
        }
        return eformFormList;
    }

    @RequestMapping({"/getAllEformSubTableIdList"})
    @ResponseBody
    public List<String> getAllEformSubTableIdList(HttpServletRequest request) throws Exception {
        // Collects the ids of the sub-tables used by any version record of a form, in first-seen
        // order and without duplicates.
        String eformFormId = request.getParameter("id");
        List<EformTabForm> tabForms = formCacheUtils.getEformTabFormList(eformFormId);
        List<String> subTableIdList = new ArrayList<String>();
        for (EformTabForm tabForm : tabForms) {
            List<Map<String, String>> subTableList = formCacheUtils.getSubTableList(tabForm.getTableId(), tabForm.getId());
            for (Map<String, String> map : subTableList) {
                String subTableName = map.get("tablename");
                // Sub-tables are named by table name and resolved to ids one by one. A name that
                // cannot be found throws at getId.
                DbTable subTable = formCacheUtils.getTableBytableName(subTableName);
                if (subTableIdList.contains(subTable.getId()))
                    continue;
                subTableIdList.add(subTable.getId());
            }
        }
        return subTableIdList;
    }

    @RequestMapping({"/doCheckFormExport"})
    @ResponseBody
    public Map<String, String> doCheckFormExport(HttpServletRequest request) throws Exception {
        // Answers flag "1" when the form has no saved version record to export and "0" when it has
        // one.
        Map<String, String> map = new HashMap<String, String>();
        String eformFormId = request.getParameter("id");
        EformTabForm tabForms = formCacheUtils.getRestEformTabForm(eformFormId);
        if (tabForms == null) {
            map.put("flag", "1");
            return map;
        }
        map.put("flag", "0");
        return map;
    }

    @RequestMapping({"/exportViewXml/{id}"})
    @GrantMethod
    public void exportViewXml(HttpServletRequest request, HttpServletResponse response, @PathVariable String id) {
        // Streams a view's export list as an XML attachment named after the view, using the same
        // browser-dependent file-name header as exportEformXml.
        EformViewInfo eformViewInfo = formCacheUtils.getViewInfoById(id);
        try {
            String fileName = eformViewInfo.getViewName() + ".xml";
            String agent = request.getHeader("USER-AGENT");
            if (agent != null && agent.toLowerCase().indexOf("firefox") > 0) {//firefox浏览器
                response.setHeader("Content-Disposition", "attachment; filename=" + new String(fileName.getBytes("GB2312"), "ISO-8859-1"));
            } else {
                response.setHeader("Content-disposition", "attachment;filename=" + URLEncoder.encode(fileName, "utf-8"));
            }
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        OutputStream outputStream = null;
        try {
            outputStream = response.getOutputStream();
        } catch (IOException e2) {
            e2.printStackTrace();
        }
        try {
            // Unlike the other exports, the list is built inside the try, so a failure while
            // building it is only printed.
            List result = formCacheUtils.getViewExportXml(eformViewInfo);
            XStream xstream = new XStream();
            String resultXml = xstream.toXML(result);
            outputStream.write(resultXml.getBytes(Charset.forName("UTF-8")));
            outputStream.flush();
            outputStream.close();
        } catch (Exception e3) {
            e3.printStackTrace();
        }

    }

    @RequestMapping({"/getAllViewTableIdList"})
    @ResponseBody
    public List<String> getAllViewTableIdList(HttpServletRequest request) throws Exception {
        // Returns the table ids that a view's current version refers to. They are read from dbid
        // attributes in its XML schema.
        String eformViewId = request.getParameter("id");
        EformViewInfo viewInfo = formCacheUtils.getViewInfoById(eformViewId);
        String currentVersion = viewInfo.getCurrentVersion();
        EformViewContent viewContent = formCacheUtils.getViewContent(eformViewId, currentVersion);
        viewInfo.setViewSchema(viewContent.getViewSchema());
        viewInfo.setViewLayout(viewContent.getViewLayout());
        // A version without a schema answers null instead of an empty list.
        if (viewInfo.getViewSchema() == null) {
            return null;
        }
        // The schema bytes are decoded as UTF-8 and parsed with dom4j. External general entities,
        // external parameter entities and external DTD loading are turned off, so parsing reads
        // only these bytes.
        String viewSchema = new String(viewInfo.getViewSchema(), "UTF-8");
        // 生成DOM文档
        SAXReader reader = new SAXReader();
        // 禁止解析外部实体
        reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        org.dom4j.Document document = reader.read(new ByteArrayInputStream
                (viewSchema.getBytes("UTF-8")));

        // 获取根元素
        org.dom4j.Element root = document.getRootElement();
        Iterator compel_it = root.elementIterator();
        List<String> dbIdList = new ArrayList<String>();
        while (compel_it.hasNext()) {
            org.dom4j.Element compel = (org.dom4j.Element) compel_it.next();
            // Only direct children of the root are examined. The events and compRef elements are
            // skipped.
            if ("events".equals(compel.getName()) || "compRef".equals(compel.getName()))
                continue;
            // Each dbid is resolved through the table lookup before its id is added. Two
            // components on the same table add the id twice, and an unknown id throws.
            String dbid = compel.attributeValue("dbid");
            if (dbid != null) {
                DbTable dbTable = formCacheUtils.getTablesBytableId(dbid);
                dbIdList.add(dbTable.getId());
            }
        }
        return dbIdList;
    }

    @RequestMapping({"/importViewXml"})
    @ResponseBody
    public String importViewXml(HttpServletRequest request, @RequestParam("xmlFile") MultipartFile[] files) {
        // Imports views under the given component. Each file's first list element must be the
        // EformViewInfo.
        String eformComponentId = request.getParameter("eformComponentId");
        Map result = new HashMap();
        if (files != null && files.length > 0) {
            for (MultipartFile file : files) {
                String fileName = file.getOriginalFilename();
                String fileType = fileName.contains(".") ? fileName.substring(fileName.lastIndexOf(".")) : "";
                long size = file.getSize();
                try {
                    XStream xstream = createImportXStream();
                    List fileXml = (List) xstream.fromXML(file.getInputStream());
                    String orgId = SessionHelper.getCurrentOrgIdentity(request);
                    String orgCode = orgAPI.getSysOrgBySysOrgId(orgId).getOrgCode();
                    EformViewInfo eformViewInfo = (EformViewInfo) fileXml.get(0);
                    EformViewInfo existEformViewInfo = formCacheUtils.getViewInfoById(eformViewInfo.getId());
                    // Here only a null lookup counts as new, whereas the form import also treats a
                    // record without an id as new.
                    if (existEformViewInfo == null) {
                        String url = RestClientConfig.getRestHost("eform") + "/api/platform6/eform/manage/importViewXml/v1";
                        Muti4Bean parm = new Muti4Bean();
                        parm.setDto1(eformComponentId);
                        parm.setDto2(fileXml);
                        parm.setDto3("insert");
                        parm.setDto4(orgCode);
                        ResponseMsg<String> responseMsg = RestClient.doPost(url, parm, new GenericType<ResponseMsg<String>>() {
                        });
                        if (!responseMsg.getRetCode().equals("200")) {
                            throw new RuntimeException(responseMsg.getErrorDesc());
                        }
                        String eformViewId = responseMsg.getResponseBody();
                        // status is "OK" only when the service returns a non-empty view id.
                        // Otherwise the reply has data but no status.
                        if (eformViewId != null && !eformViewId.equals("")) {
                            result.put("status", "OK");
                        }
                        eformViewInfo.setEformComponentId(eformComponentId);
                        eformViewInfo.setPublishStatus("0");
                        result.put("data", eformViewInfo);
                        result.put("type", "insert");
                    } else {
                        result.put("status", "EXIST");
                    }
                } catch (ClassCastException e) {
                    result.put("status", "ERROR");
                } catch (Exception e) {
                    e.printStackTrace();
                    result.put("status", "ERROR");
                    result.put("error", e.getMessage());
                }
            }
        }
        return JsonHelper.getInstance().writeValueAsString(result);
    }

    @RequestMapping({"/importViewXmlNew"})
    @ResponseBody
    public String importViewXmlNew(HttpServletRequest request, @RequestParam("xmlFile") MultipartFile[] files) {
        // Copies views into the given component without any existence check. The service chooses
        // the new id and returns it.
        String eformComponentId = request.getParameter("eformComponentId");
        Map result = new HashMap();
        if (files != null && files.length > 0) {
            for (MultipartFile file : files) {
                String fileName = file.getOriginalFilename();
                String fileType = fileName.contains(".") ? fileName.substring(fileName.lastIndexOf(".")) : "";
                long size = file.getSize();
                try {
                    XStream xstream = createImportXStream();
                    List fileXml = (List) xstream.fromXML(file.getInputStream());
                    String orgId = SessionHelper.getCurrentOrgIdentity(request);
                    String orgCode = orgAPI.getSysOrgBySysOrgId(orgId).getOrgCode();
                    EformViewInfo eformViewInfo = (EformViewInfo) fileXml.get(0);
                    String url = RestClientConfig.getRestHost("eform") + "/api/platform6/eform/manage/importViewXmlNew/v1";
                    Muti4Bean parm = new Muti4Bean();
                    parm.setDto1(eformComponentId);
                    parm.setDto2(fileXml);
                    parm.setDto3("insert");
                    parm.setDto4(orgCode);
                    ResponseMsg<String> responseMsg = RestClient.doPost(url, parm, new GenericType<ResponseMsg<String>>() {
                    });
                    if (!responseMsg.getRetCode().equals("200")) {
                        throw new RuntimeException(responseMsg.getErrorDesc());
                    }
                    String eformViewId = responseMsg.getResponseBody();
                    if (eformViewId != null && !eformViewId.equals("")) {
                        result.put("status", "OK");
                    }
                    eformViewInfo.setEformComponentId(eformComponentId);
                    eformViewInfo.setPublishStatus("0");
                    // The echoed view takes the id returned by the service. Its code is the org
                    // code followed directly by the original code, with no separator: ORG1 and V01
                    // give ORG1V01.
                    eformViewInfo.setId(eformViewId);
                    eformViewInfo.setViewCode(orgCode + eformViewInfo.getViewCode());
                    result.put("data", eformViewInfo);
                    result.put("type", "insert");
                } catch (ClassCastException e) {
                    result.put("status", "ERROR");
                } catch (Exception e) {
                    e.printStackTrace();
                    result.put("status", "ERROR");
                    result.put("error", e.getMessage());
                }
            }
        }
        return JsonHelper.getInstance().writeValueAsString(result);
    }

    @RequestMapping({"/reImportViewXml"})
    @ResponseBody
    public String reImportViewXml(HttpServletRequest request, @RequestParam("xmlFile") MultipartFile file) {
        // Re-imports one view file over the existing view formId at the requested version. Unlike
        // reImportEformXml there is no null check on the file and no data-source comparison.
        String eformComponentId = request.getParameter("eformComponentId");
        String formId = request.getParameter("formId");
        String version = request.getParameter("currentVersion");
        Map result = new HashMap();
        String fileName = file.getOriginalFilename();
        String fileType = fileName.contains(".") ? fileName.substring(fileName.lastIndexOf(".")) : "";
        long size = file.getSize();
        try {
            XStream xstream = createImportXStream();
            List fileXml = (List) xstream.fromXML(file.getInputStream());
            String orgId = SessionHelper.getCurrentOrgIdentity(request);
            String orgCode = orgAPI.getSysOrgBySysOrgId(orgId).getOrgCode();
            EformViewInfo eformViewInfo = (EformViewInfo) fileXml.get(0);
            EformViewInfo oldEformViewInfo = formCacheUtils.getViewInfoById(eformViewInfo.getId());
            // The echoed data is the target view. The view read from the file is used only for its
            // id lookup.
            eformViewInfo = formCacheUtils.getViewInfoById(formId);
            String url = RestClientConfig.getRestHost("eform") + "/api/platform6/eform/manage/reImportViewXml/v1";
            Muti5Bean parm = new Muti5Bean();
            parm.setDto1(eformComponentId);
            parm.setDto2(fileXml);
            parm.setDto3(version);
            parm.setDto4(orgCode);
            parm.setDto5(formId);
            ResponseMsg<String> responseMsg = RestClient.doPost(url, parm, new GenericType<ResponseMsg<String>>() {
            });
            if (!responseMsg.getRetCode().equals("200")) {
                throw new RuntimeException(responseMsg.getErrorDesc());
            }
            result.put("status", responseMsg.getResponseBody());
            result.put("data", eformViewInfo);
        } catch (ClassCastException e) {
            result.put("status", "视图XML格式错误！");
        } catch (Exception e) {
            e.printStackTrace();
            result.put("status", "ERROR");
            result.put("error", e.getMessage());
        }
        return JsonHelper.getInstance().writeValueAsString(result);
    }

    @RequestMapping({"/getOrgTree"})
    @ResponseBody
    public List<Map<String, String>> getOrgTree(HttpServletRequest request) throws Exception {
        // Lists the organizations a form can be shared with, as flat ztree nodes with names in
        // zh_CN.
        List<Map<String, String>> result = new ArrayList<Map<String, String>>();
        List<SysOrg> allOrgs = sysOrgAPI.getAllSysOrgList();
        String orgId = SessionHelper.getCurrentOrgIdentity(request);
        int i = 1;
        for (SysOrg org : allOrgs) {
            // Invalid organizations (validFlag "0"), the session's own organization and
            // organizations not marked as multi-organization "Y" are all left out.
            if (org.getValidFlag().equals("0"))
                continue;
            if (org.getId().equals(orgId))
                continue;
            if (!"Y".equals(org.getIsMulOrg())) {//如果不是多组织公用组织，不可选
                continue;
            }
            Map<String, String> map = new HashMap<String, String>();
            map.put("iconSkin", "trv-icon-processgroup");
            map.put("id", org.getId());
            map.put("isParent", "false");
            // pid is a running counter over the included organizations only, so the nodes get "1",
            // "2", "3" and so on, none of them matching another node's id.
            map.put("pid", Integer.toString(i));
            map.put("name", sysOrgAPI.getSysOrgNameBySysOrgId(org.getId(), "zh_CN"));
            result.add(map);
            i++;
        }
        return result;
    }

    @GrantMethod
    @RequestMapping({"/addEformOrgMap"})
    @ResponseBody
    public String addEformOrgMap(HttpServletRequest request) {
        // Maps a component and form to an organization. The "key" parameter carries the form or
        // view id and "id" carries the component id. A failed insert answers flag "error" with the
        // message instead of throwing.
        String orgId = request.getParameter("orgId");
        String formId = request.getParameter("key");
        String componentId = request.getParameter("id");
        EformOrgMap eformOrgMap = new EformOrgMap();
        eformOrgMap.setComponentId(componentId);
        eformOrgMap.setFormViewId(formId);
        eformOrgMap.setOrgIdentity(orgId);
        // mapType is fixed at "0" for every mapping created by this handler.
        eformOrgMap.setMapType("0");
        Map<String, String> back = new HashMap<String, String>();
        try {
            formCacheUtils.insertEformOrgMap(eformOrgMap);
            back.put("flag", "success");
        } catch (Exception e) {
            back.put("flag", "error");
            back.put("error", e.getMessage());
        }
        return JsonHelper.getInstance().writeValueAsString(back);
    }
}

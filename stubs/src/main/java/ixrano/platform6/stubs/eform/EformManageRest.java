package ixrano.platform6.stubs.eform;

import ixrano.platform6.core.redisCacheManager.CacheHelper;
import ixrano.platform6.core.rest.msg.Muti2Bean;
import ixrano.platform6.core.rest.msg.Muti3Bean;
import ixrano.platform6.core.rest.msg.Muti4Bean;
import ixrano.platform6.core.rest.msg.Muti5Bean;
import ixrano.platform6.core.rest.msg.QueryReqBean;
import ixrano.platform6.core.rest.msg.QueryRespBean;
import ixrano.platform6.core.rest.msg.ResponseMsg;
import ixrano.platform6.core.rest.resteasy.RestEasyController;
import ixrano.platform6.eform.dto.EformTabForm;
import ixrano.platform6.eformbpms.dto.BpmFormView;
import ixrano.platform6.eformbpms.dto.EformClassConfig;
import ixrano.platform6.eformbpms.dto.EformComponent;
import ixrano.platform6.eformbpms.dto.EformComponentExportLog;
import ixrano.platform6.eformbpms.dto.EformFormInfo;
import ixrano.platform6.eformbpms.dto.EformFormView;
import ixrano.platform6.eformbpms.dto.EformOrgMap;
import ixrano.platform6.eformbpms.dto.EformType;
import ixrano.platform6.eformbpms.dto.EformViewContent;
import ixrano.platform6.eformbpms.dto.EformViewInfo;
import ixrano.platform6.stubs.db.DbRecords;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;
import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import org.apache.commons.lang3.StringUtils;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Stand-in for the platform's eform host (form-model service), paths /api/platform6/eform/manage/.../v1:
 * form categories, modules, class configurations, forms with their stored design versions, list views with
 * their versions, organisation maps and export log entries, all kept in memory. A form it changes is evicted
 * from the shared cache key platform6:eform:formInfo:&lt;id&gt;, as the host does; at start the stand-in holds no
 * form, so it clears those keys.
 */
@RestEasyController
@Path("/api/platform6/eform/manage")
@Consumes(MediaType.APPLICATION_JSON)
@Produces(MediaType.APPLICATION_JSON)
public class EformManageRest {

    static final String FORM_KEY = "platform6:eform:formInfo:";

    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    static final DbRecords<EformType> TYPES = new DbRecords<>();
    static final DbRecords<EformComponent> COMPONENTS = new DbRecords<>();
    static final DbRecords<EformClassConfig> CLASS_CONFIGS = new DbRecords<>();
    static final DbRecords<EformFormInfo> FORMS = new DbRecords<>();
    static final DbRecords<EformTabForm> TAB_FORMS = new DbRecords<>();
    static final DbRecords<EformViewInfo> VIEWS = new DbRecords<>();
    static final DbRecords<EformViewContent> VIEW_CONTENTS = new DbRecords<>();
    static final DbRecords<EformOrgMap> ORG_MAPS = new DbRecords<>();
    /** entries of /api/platform6/eform/BpmsExportLogRest/searchByPage/v1, one per export served */
    static final DbRecords<EformComponentExportLog> EXPORT_LOGS = new DbRecords<>();

    @PostConstruct
    void clearFormCache() {
        CacheHelper.getInstance().delByPrefix(FORM_KEY);
    }

    /** the organisation's root category (parent -1), made when it has none */
    public static void initOrgRoot(String orgId, String orgCode) {
        synchronized (TYPES) {
            if (TYPES.find(t -> "-1".equals(t.getParentId()) && orgId.equals(t.getOrgIdentity())).isEmpty()) {
                EformType root = new EformType();
                root.setParentId("-1");
                root.setCode(orgCode);
                root.setName("表单模型库");
                root.setOrderBy(1L);
                root.setOrgIdentity(orgId);
                TYPES.insert(root);
            }
        }
    }

    private static Map<String, Object> saved(Object row) {
        Map<String, Object> back = new HashMap<>();
        back.put("result", row == null ? 0 : 1);
        back.put("data", row);
        return back;
    }

    private static <E> List<E> ordered(List<E> list) {
        DbRecords.sort(list, "ORDER_BY");
        return list;
    }

    /** the example's matches; an EformFormInfo example's attribute map is no condition */
    private static <T> List<T> like(DbRecords<T> records, Object example, String... like) {
        if (example instanceof EformFormInfo) {
            ((EformFormInfo) example).setAttrs(null);
        }
        return records.find(example, like);
    }

    // ---------------- categories ----------------

    @POST
    @Path("/selectEformTypeList/v1")
    public ResponseMsg<List<EformType>> selectEformTypeList(EformType example) {
        return DbRecords.ok(ordered(like(TYPES, example)));
    }

    @POST
    @Path("/isParentNodeOfEformType/v1")
    public ResponseMsg<Boolean> isParentNodeOfEformType(Muti2Bean<String, String> idOrg) {
        EformType example = new EformType();
        example.setParentId(idOrg.getDto1());
        example.setOrgIdentity(idOrg.getDto2());
        return DbRecords.ok(!like(TYPES, example).isEmpty());
    }

    @POST
    @Path("/saveEformType/v1")
    public ResponseMsg<Integer> saveEformType(EformType type) {
        TYPES.insert(type);
        return DbRecords.ok(1);
    }

    @POST
    @Path("/deleteEformType/v1")
    public ResponseMsg<Integer> deleteEformType(String id) {
        return DbRecords.ok(TYPES.delete(t -> t.getId().equals(id)));
    }

    @POST
    @Path("/getEformTypeCount/v1")
    public ResponseMsg<Integer> getEformTypeCount(EformType example) {
        return DbRecords.ok(like(TYPES, example).size());
    }

    @POST
    @Path("/getEformType/v1")
    public ResponseMsg<EformType> getEformType(String id) {
        return DbRecords.ok(TYPES.get(id));
    }

    @POST
    @Path("/updateEformType/v1")
    public ResponseMsg<Integer> updateEformType(EformType type) {
        return DbRecords.ok(TYPES.update(type) ? 1 : 0);
    }

    @POST
    @Path("/getParentEformTypeList/v1")
    public ResponseMsg<List<EformType>> getParentEformTypeList(String typeId) {
        LinkedList<EformType> chain = new LinkedList<>();
        for (EformType t = TYPES.get(typeId); t != null && chain.size() < 100; t = TYPES.get(t.getParentId())) {
            chain.addFirst(t);
        }
        return DbRecords.ok(chain);
    }

    // ---------------- modules ----------------

    @POST
    @Path("/selectEformComponentList/v1")
    public ResponseMsg<List<EformComponent>> selectEformComponentList(EformComponent example) {
        return DbRecords.ok(ordered(like(COMPONENTS, example)));
    }

    @POST
    @Path("/getEformComponentListByType/v1")
    public ResponseMsg<List<EformComponent>> getEformComponentListByType(String typeId) {
        return DbRecords.ok(ordered(COMPONENTS.find(c -> typeId.equals(c.getEformTypeId()))));
    }

    @POST
    @Path("/saveEformComponent/v1")
    public ResponseMsg<Map<String, Object>> saveEformComponent(EformComponent component) {
        EformType type = TYPES.get(component.getEformTypeId());
        if (component.getOrgIdentity() == null && type != null) {
            component.setOrgIdentity(type.getOrgIdentity());
        }
        COMPONENTS.insert(component);
        return DbRecords.ok(saved(component));
    }

    @POST
    @Path("/getEformComponentCount/v1")
    public ResponseMsg<Integer> getEformComponentCount(EformComponent example) {
        return DbRecords.ok(like(COMPONENTS, example).size());
    }

    @POST
    @Path("/deleteEformComponent/v1")
    public ResponseMsg<Integer> deleteEformComponent(String id) {
        return DbRecords.ok(COMPONENTS.delete(c -> c.getId().equals(id)));
    }

    @POST
    @Path("/getEformComponent/v1")
    public ResponseMsg<EformComponent> getEformComponent(String id) {
        return DbRecords.ok(COMPONENTS.get(id));
    }

    @POST
    @Path("/updateEformComponent/v1")
    public ResponseMsg<Map<String, Object>> updateEformComponent(EformComponent component) {
        COMPONENTS.update(component);
        return DbRecords.ok(saved(COMPONENTS.get(component.getId())));
    }

    @POST
    @Path("/searchEformComponent/v1")
    public ResponseMsg<QueryRespBean<EformComponent>> searchEformComponent(
            Muti4Bean<QueryReqBean<EformComponent>, String, String, String> query) {
        return DbRecords.ok(COMPONENTS.page(query.getDto1(), query.getDto2(), StringUtils.defaultIfBlank(query.getDto3(), "ORDER_BY"), "componentName", "componentCode"));
    }

    // ---------------- class configurations ----------------

    @POST
    @Path("/searchEformClassConfig/v1")
    public ResponseMsg<QueryRespBean<EformClassConfig>> searchEformClassConfig(
            Muti4Bean<QueryReqBean<EformClassConfig>, String, String, String> query) {
        return DbRecords.ok(CLASS_CONFIGS.page(query.getDto1(), query.getDto2(), StringUtils.defaultIfBlank(query.getDto3(), "ORDER_BY"), "className", "classDesc"));
    }

    @POST
    @Path("/saveEformClassConfigList/v1")
    public ResponseMsg<Integer> saveEformClassConfigList(List<EformClassConfig> configs) {
        for (EformClassConfig config : configs) {
            if (!CLASS_CONFIGS.update(config)) {
                CLASS_CONFIGS.insert(config);
            }
        }
        return DbRecords.ok(configs.size());
    }

    @POST
    @Path("/deleteEformClassConfigByIds/v1")
    public ResponseMsg<Integer> deleteEformClassConfigByIds(String[] ids) {
        List<String> gone = Arrays.asList(ids);
        return DbRecords.ok(CLASS_CONFIGS.delete(c -> gone.contains(c.getId())));
    }

    // ---------------- forms ----------------

    /** the form is the organisation's own, or shared with it (a map of the form, or of its whole module) */
    private static boolean inOrg(String orgId, String ownOrg, String id, String componentId) {
        return StringUtils.isBlank(orgId) || orgId.equals(ownOrg) || !ORG_MAPS.find(m -> orgId.equals(m.getOrgIdentity())
                && (id.equals(m.getFormViewId()) || StringUtils.isBlank(m.getFormViewId()) && componentId != null
                && componentId.equals(m.getComponentId()))).isEmpty();
    }

    private static boolean inOrg(String orgId, EformFormInfo f) {
        return inOrg(orgId, f.getOrgIdentity(), f.getId(), f.getEformComponentId());
    }

    private static boolean published(String publishStatus, String enabled) {
        return "1".equals(publishStatus) && "Y".equals(enabled);
    }

    private static EformFormInfo storeForm(EformFormInfo form) {
        EformComponent component = COMPONENTS.get(form.getEformComponentId());
        if (component != null) {
            form.setOrgIdentity(component.getOrgIdentity());
        }
        form.setEnabled(StringUtils.defaultIfEmpty(form.getEnabled(), "N"));
        form.setPublishStatus(StringUtils.defaultIfEmpty(form.getPublishStatus(), "0"));
        form.setIsBpm(StringUtils.defaultIfEmpty(form.getIsBpm(), "N"));
        form.setCurrentVersion(StringUtils.defaultIfEmpty(form.getCurrentVersion(), "V1"));
        if (form.getAttrs() == null) {
            form.setAttrs(new HashMap<>());
        }
        FORMS.insert(form);
        return evict(form);
    }

    private static EformFormInfo evict(EformFormInfo form) {
        if (form != null) {
            CacheHelper.getInstance().del(FORM_KEY + form.getId());
        }
        return form;
    }

    @POST
    @Path("/searchEformFormView/v1")
    public ResponseMsg<QueryRespBean<EformFormView>> searchEformFormView(
            Muti4Bean<QueryReqBean<EformFormView>, String, String, String> query) {
        QueryReqBean<EformFormView> req = query.getDto1();
        EformFormView example = req.getSearchParams() != null ? req.getSearchParams() : new EformFormView();
        String orgId = example.getOrgIdentity();
        example.setOrgIdentity(null);
        DbRecords<EformFormView> rows = new DbRecords<>();
        FORMS.find(f -> inOrg(orgId, f)).forEach(f -> rows.insert(MAPPER.convertValue(f, EformFormView.class)));
        example.setAttrs(null);
        return DbRecords.ok(rows.page(req, query.getDto2(), query.getDto3(), "formName", "formCode"));
    }

    @POST
    @Path("/searchFormInfoList/v1")
    public ResponseMsg<List<EformFormInfo>> searchFormInfoList(Muti2Bean<String, String> textOrg) {
        String text = StringUtils.defaultString(textOrg.getDto1());
        return DbRecords.ok(FORMS.find(f -> inOrg(textOrg.getDto2(), f)
                && (StringUtils.contains(f.getFormName(), text) || StringUtils.contains(f.getFormCode(), text))));
    }

    @POST
    @Path("/selectEformFormInfoList/v1")
    public ResponseMsg<List<EformFormInfo>> selectEformFormInfoList(EformFormInfo example) {
        return DbRecords.ok(like(FORMS, example));
    }

    @POST
    @Path("/saveEformFormInfo/v1")
    public ResponseMsg<Map<String, Object>> saveEformFormInfo(EformFormInfo form) {
        return DbRecords.ok(saved(storeForm(form)));
    }

    @POST
    @Path("/deleteEformFormInfo/v1")
    public ResponseMsg<Integer> deleteEformFormInfo(String id) {
        TAB_FORMS.delete(t -> id.equals(t.getFormId()));
        evict(FORMS.get(id));
        return DbRecords.ok(FORMS.delete(f -> f.getId().equals(id)));
    }

    @POST
    @Path("/getEformFormInfo/v1")
    public ResponseMsg<EformFormInfo> getEformFormInfo(String id) {
        return DbRecords.ok(FORMS.get(id));
    }

    @POST
    @Path("/updateEformFormInfo/v1")
    public ResponseMsg<Map<String, Object>> updateEformFormInfo(EformFormInfo form) {
        FORMS.update(form);
        return DbRecords.ok(saved(evict(FORMS.get(form.getId()))));
    }

    @POST
    @Path("/getEformFormInfoCount/v1")
    public ResponseMsg<Integer> getEformFormInfoCount(EformFormInfo example) {
        return DbRecords.ok(like(FORMS, example).size());
    }

    @POST
    @Path("/changeFormDirectory/v1")
    public ResponseMsg<Map<String, String>> changeFormDirectory(Muti2Bean<String, String> formComponent) {
        EformFormInfo form = FORMS.get(formComponent.getDto1());
        if (form == null || COMPONENTS.get(formComponent.getDto2()) == null) {
            return DbRecords.ok(Collections.singletonMap("flag", "error"));
        }
        form.setEformComponentId(formComponent.getDto2());
        evict(form);
        return DbRecords.ok(Collections.singletonMap("flag", "success"));
    }

    /** stores the published state (publishStatus, enabled, the tableJs/tableCss attributes) and the storage table */
    @POST
    @Path("/publishForm/{tableName}/{type}/v1")
    public ResponseMsg<Map<String, Object>> publishForm(@PathParam("tableName") String tableName,
                                                        @PathParam("type") String type, EformFormInfo form) {
        EformFormInfo stored = FORMS.get(form.getId());
        if (stored == null) {
            return DbRecords.refused("表单不存在：" + form.getId());
        }
        FORMS.update(form);
        stored.putAttr("publishTable", tableName);
        stored.putAttr("publishType", type);
        return DbRecords.ok(saved(evict(stored)));
    }

    private static Map<String, Object> node(String id, String pId, String name, Object attribute) {
        Map<String, Object> node = new HashMap<>();
        node.put("type", "form");
        node.put("id", id);
        node.put("pId", pId);
        node.put("name", name);
        node.put("attribute", attribute);
        return node;
    }

    private static String typeOf(String componentId) {
        EformComponent component = COMPONENTS.get(componentId);
        return component == null ? null : component.getEformTypeId();
    }

    private static List<EformFormInfo> publishedForms(String isBpm) {
        return FORMS.find(f -> published(f.getPublishStatus(), f.getEnabled())
                && (StringUtils.isBlank(isBpm) || isBpm.equals(f.getIsBpm())));
    }

    @POST
    @Path("/getPublishEformByEformType/v1")
    public ResponseMsg<List<BpmFormView>> getPublishEformByEformType(Muti3Bean<String, String, String> typeBpm) {
        return DbRecords.ok(publishedForms(typeBpm.getDto2()).stream().filter(f -> typeBpm.getDto1().equals(typeOf(f.getEformComponentId())))
                .map(f -> MAPPER.convertValue(f, BpmFormView.class)).collect(Collectors.toList()));
    }

    @POST
    @Path("/getPublishEformTreeBySearch/v1")
    public ResponseMsg<List<Map<String, Object>>> getPublishEformTreeBySearch(Muti4Bean<String, String, String, String> search) {
        return DbRecords.ok(publishedForms(search.getDto2()).stream()
                .filter(f -> inOrg(search.getDto4(), f) && StringUtils.contains(f.getFormName(), StringUtils.defaultString(search.getDto1())))
                .map(f -> node(f.getId(), typeOf(f.getEformComponentId()), f.getFormName(), MAPPER.convertValue(f, BpmFormView.class)))
                .collect(Collectors.toList()));
    }

    // ---------------- form designs (versions) ----------------

    @POST
    @Path("/getEformTabFormList/v1")
    public ResponseMsg<List<EformTabForm>> getEformTabFormList(String formId) {
        List<EformTabForm> versions = TAB_FORMS.find(t -> formId.equals(t.getFormId()));
        DbRecords.sort(versions, "ATTRIBUTE08");
        return DbRecords.ok(versions);
    }

    private static EformTabForm tabForm(String formId, String version) {
        return TAB_FORMS.find(t -> formId.equals(t.getFormId()) && version != null && version.equals(t.getAttribute08()))
                .stream().findFirst().orElse(null);
    }

    /** the design of a form at a version (dto1 form id, dto2 version); none when never saved */
    @POST
    @Path("/getEformTabForm/v1")
    public ResponseMsg<EformTabForm> getEformTabForm(Muti2Bean<String, String> formVersion) {
        return DbRecords.ok(tabForm(formVersion.getDto1(), formVersion.getDto2()));
    }

    @POST
    @Path("/getEformTabFormById/v1")
    public ResponseMsg<EformTabForm> getEformTabFormById(String id) {
        return DbRecords.ok(TAB_FORMS.get(id));
    }

    @POST
    @Path("/selectEformTabFormList/v1")
    public ResponseMsg<List<EformTabForm>> selectEformTabFormList(EformTabForm example) {
        return DbRecords.ok(like(TAB_FORMS, example));
    }

    @POST
    @Path("/updateVersion/v1")
    public ResponseMsg<Integer> updateVersion(Muti2Bean<String, String> formVersion) {
        EformFormInfo form = FORMS.get(formVersion.getDto1());
        if (form == null || tabForm(form.getId(), formVersion.getDto2()) == null) {
            return DbRecords.refused("表单没有版本" + formVersion.getDto2());
        }
        form.setCurrentVersion(formVersion.getDto2());
        evict(form);
        return DbRecords.ok(1);
    }

    @POST
    @Path("/deleteEformTabForm/v1")
    public ResponseMsg<Integer> deleteEformTabForm(String id) {
        EformTabForm tab = TAB_FORMS.get(id);
        EformFormInfo form = tab == null ? null : FORMS.get(tab.getFormId());
        if (form != null && tab.getAttribute08().equals(form.getCurrentVersion())) {
            return DbRecords.refused("当前版本不能删除！");
        }
        return DbRecords.ok(TAB_FORMS.delete(t -> t.getId().equals(id)));
    }

    // ---------------- XML import of forms: [EformFormInfo, List<EformTabForm>] ----------------

    private static <E> E element(List<Object> xml, int i, TypeReference<E> type, E none) {
        return xml.size() > i && xml.get(i) != null ? MAPPER.convertValue(xml.get(i), type) : none;
    }

    private static void addTabForms(EformFormInfo form, List<EformTabForm> tabs, boolean newIds) {
        for (EformTabForm tab : tabs) {
            tab.setId(newIds ? null : tab.getId());
            tab.setFormId(form.getId());
            tab.setLastUpdateDate(tab.getLastUpdateDate() != null ? tab.getLastUpdateDate() : new Date());
            TAB_FORMS.insert(tab);
        }
    }

    private static EformFormInfo form(List<Object> xml, String componentId) {
        EformFormInfo form = MAPPER.convertValue(xml.get(0), EformFormInfo.class);
        form.setEformComponentId(componentId);
        return form;
    }

    private static final TypeReference<List<EformTabForm>> TAB_LIST = new TypeReference<List<EformTabForm>>() {
    };

    @POST
    @Path("/importEformXml/v1")
    public ResponseMsg<String> importEformXml(Muti4Bean<String, List<Object>, String, String> xml) {
        EformFormInfo form = form(xml.getDto2(), xml.getDto1());
        if (FORMS.get(form.getId()) != null) {
            return DbRecords.ok("EXIST");
        }
        addTabForms(storeForm(form), element(xml.getDto2(), 1, TAB_LIST, new ArrayList<>()), false);
        return DbRecords.ok("OK");
    }

    /** a copy under the id dto5, the code orgCode_code_copy and new version ids */
    @POST
    @Path("/importEformXmlNew/v1")
    public ResponseMsg<String> importEformXmlNew(Muti5Bean<String, List<Object>, String, String, String> xml) {
        EformFormInfo form = form(xml.getDto2(), xml.getDto1());
        form.setId(xml.getDto5());
        form.setFormCode(xml.getDto4() + "_" + form.getFormCode() + "_copy");
        addTabForms(storeForm(form), element(xml.getDto2(), 1, TAB_LIST, new ArrayList<>()), true);
        return DbRecords.ok("OK");
    }

    /** the XML form's current design becomes version dto3 of form dto5 (replacing what that version held) */
    @POST
    @Path("/reImportEformXml/v1")
    public ResponseMsg<String> reImportEformXml(Muti5Bean<String, List<Object>, String, String, String> xml) {
        EformFormInfo target = FORMS.get(xml.getDto5());
        EformFormInfo source = form(xml.getDto2(), null);
        List<EformTabForm> tabs = element(xml.getDto2(), 1, TAB_LIST, new ArrayList<>());
        EformTabForm tab = tabs.stream().filter(t -> StringUtils.equals(t.getAttribute08(), source.getCurrentVersion()))
                .findFirst().orElse(tabs.isEmpty() ? null : tabs.get(0));
        if (target == null || tab == null || StringUtils.isBlank(xml.getDto3())) {
            return DbRecords.refused("导入失败：表单、XML中的表单设计或版本不存在");
        }
        EformTabForm old = tabForm(target.getId(), xml.getDto3());
        tab.setId(old == null ? null : old.getId());
        tab.setAttribute08(xml.getDto3());
        tab.setLastUpdateDate(new Date());
        addTabForms(target, Collections.singletonList(tab), false);
        return DbRecords.ok("OK");
    }

    // ---------------- list views: XML [EformViewInfo, List<EformViewContent>] ----------------

    private static boolean inOrg(String orgId, EformViewInfo v) {
        return inOrg(orgId, v.getOrgIdentity(), v.getId(), v.getEformComponentId());
    }

    private static String storeView(EformViewInfo view, List<EformViewContent> contents, boolean newIds) {
        EformComponent component = COMPONENTS.get(view.getEformComponentId());
        view.setOrgIdentity(component == null ? view.getOrgIdentity() : component.getOrgIdentity());
        view.setCurrentVersion(StringUtils.defaultIfEmpty(view.getCurrentVersion(), "V1"));
        if (contents.isEmpty()) {
            EformViewContent content = new EformViewContent();
            content.setVersion(view.getCurrentVersion());
            content.setViewSchema(view.getViewSchema());
            content.setViewLayout(view.getViewLayout());
            contents = Collections.singletonList(content);
        }
        VIEWS.insert(view);
        for (EformViewContent content : contents) {
            content.setId(newIds ? null : content.getId());
            content.setViewId(view.getId());
            content.setVersion(StringUtils.defaultIfEmpty(content.getVersion(), view.getCurrentVersion()));
            content.setLastUpdateDate(content.getLastUpdateDate() != null ? content.getLastUpdateDate() : new Date());
            VIEW_CONTENTS.insert(content);
        }
        return view.getId();
    }

    private static EformViewInfo view(List<Object> xml, String componentId) {
        EformViewInfo view = MAPPER.convertValue(xml.get(0), EformViewInfo.class);
        view.setEformComponentId(componentId);
        return view;
    }

    private static final TypeReference<List<EformViewContent>> CONTENT_LIST = new TypeReference<List<EformViewContent>>() {
    };

    @POST
    @Path("/importViewXml/v1")
    public ResponseMsg<String> importViewXml(Muti4Bean<String, List<Object>, String, String> xml) {
        EformViewInfo view = view(xml.getDto2(), xml.getDto1());
        if (VIEWS.get(view.getId()) != null) {
            return DbRecords.ok("");
        }
        return DbRecords.ok(storeView(view, element(xml.getDto2(), 1, CONTENT_LIST, new ArrayList<>()), false));
    }

    @POST
    @Path("/importViewXmlNew/v1")
    public ResponseMsg<String> importViewXmlNew(Muti4Bean<String, List<Object>, String, String> xml) {
        EformViewInfo view = view(xml.getDto2(), xml.getDto1());
        view.setId(null);
        view.setViewCode(xml.getDto4() + view.getViewCode());
        return DbRecords.ok(storeView(view, element(xml.getDto2(), 1, CONTENT_LIST, new ArrayList<>()), true));
    }

    /** the XML view's current content becomes version dto3 of view dto5 */
    @POST
    @Path("/reImportViewXml/v1")
    public ResponseMsg<String> reImportViewXml(Muti5Bean<String, List<Object>, String, String, String> xml) {
        EformViewInfo target = VIEWS.get(xml.getDto5());
        EformViewInfo source = view(xml.getDto2(), null);
        if (target == null || StringUtils.isBlank(xml.getDto3())) {
            return DbRecords.refused("导入失败：视图或版本不存在");
        }
        EformViewContent content = element(xml.getDto2(), 1, CONTENT_LIST, new ArrayList<>()).stream()
                .filter(c -> StringUtils.equals(c.getVersion(), source.getCurrentVersion())).findFirst().orElse(new EformViewContent());
        if (content.getViewSchema() == null) {
            content.setViewSchema(source.getViewSchema());
            content.setViewLayout(source.getViewLayout());
        }
        EformViewContent old = viewContent(target.getId(), xml.getDto3());
        content.setId(old == null ? null : old.getId());
        content.setViewId(target.getId());
        content.setVersion(xml.getDto3());
        content.setLastUpdateDate(new Date());
        VIEW_CONTENTS.insert(content);
        return DbRecords.ok("OK");
    }

    private static EformViewContent viewContent(String viewId, String version) {
        return VIEW_CONTENTS.find(c -> c.getViewId().equals(viewId) && StringUtils.equals(c.getVersion(), version))
                .stream().findFirst().orElse(null);
    }

    @POST
    @Path("/selectEformViewInfoList/v1")
    public ResponseMsg<List<EformViewInfo>> selectEformViewInfoList(EformViewInfo example) {
        return DbRecords.ok(like(VIEWS, example));
    }

    @POST
    @Path("/getEformViewInfo/v1")
    public ResponseMsg<EformViewInfo> getEformViewInfo(String id) {
        return DbRecords.ok(VIEWS.get(id));
    }

    /** a list view's content at a version (dto1 view id, dto2 version) */
    @POST
    @Path("/getEformViewContent/v1")
    public ResponseMsg<EformViewContent> getEformViewContent(Muti2Bean<String, String> viewVersion) {
        return DbRecords.ok(viewContent(viewVersion.getDto1(), viewVersion.getDto2()));
    }

    @POST
    @Path("/getEformViewContentList/v1")
    public ResponseMsg<List<EformViewContent>> getEformViewContentList(String viewId) {
        return DbRecords.ok(VIEW_CONTENTS.find(c -> viewId.equals(c.getViewId())));
    }

    @POST
    @Path("/getPublishViewTreeBySearch/v1")
    public ResponseMsg<List<Map<String, Object>>> getPublishViewTreeBySearch(Muti2Bean<String, String> textOrg) {
        return DbRecords.ok(VIEWS.find(v -> published(v.getPublishStatus(), v.getEnabled()) && inOrg(textOrg.getDto2(), v)
                && StringUtils.contains(v.getViewName(), StringUtils.defaultString(textOrg.getDto1())))
                .stream().map(v -> node(v.getId(), typeOf(v.getEformComponentId()), v.getViewName(), v)).collect(Collectors.toList()));
    }

    // ---------------- sharing and export log ----------------

    @POST
    @Path("/saveEformOrgMap/v1")
    public ResponseMsg<Integer> saveEformOrgMap(EformOrgMap map) {
        ORG_MAPS.insert(map);
        return DbRecords.ok(1);
    }

    @POST
    @Path("/saveExportLog/v1")
    public ResponseMsg<Integer> saveExportLog(EformComponentExportLog log) {
        log.setExportDate(new Date());
        EXPORT_LOGS.insert(log);
        return DbRecords.ok(1);
    }
}

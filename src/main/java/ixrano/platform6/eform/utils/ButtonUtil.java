/*
 * Fetches a form version's custom buttons, either from the Redis cache or from the eform service
 * over REST, and writes each fetched list back to the cache as JSON. The cache key is the prefix
 * plus the id, and a non-200 reply aborts with an exception before anything is cached.
 */
package ixrano.platform6.eform.utils;

import ixrano.platform6.commons.utils.JsonHelper;
import ixrano.platform6.core.redisCacheManager.CacheHelper;
import ixrano.platform6.core.rest.client.RestClient;
import ixrano.platform6.core.rest.client.RestClientConfig;
import ixrano.platform6.core.rest.msg.ResponseMsg;
import ixrano.platform6.eform.dto.EformCustomButton;

import java.util.List;

import javax.ws.rs.core.GenericType;

import org.springframework.stereotype.Component;

import com.fasterxml.jackson.core.type.TypeReference;

/**
 * 表单的自定义按钮：取自eform服务（按钮的tableId即表单版本id），缓存在Redis的platform6:eform:button:&lt;tableId&gt;下，
 * 按钮保存、改脚本、删除后由EformButtonController清除
 */
@Component
public class ButtonUtil {

    public static final String KEY_PREFIX = "platform6:eform:button:";

    /**
     * flag为"Y"时先读缓存，缓存中没有再取自eform服务；其他值直接取自eform服务。取到的按钮写入缓存
     */
    public List<EformCustomButton> getCustomButtonByTabFormId(String tabFormId, String flag) {
        String key = KEY_PREFIX + tabFormId;
        // With any flag other than "Y" the cache is skipped but still overwritten below, so a call
        // with flag "N" refreshes the entry.
        String cached = "Y".equals(flag) ? CacheHelper.getInstance().get(key) : null;
        if (cached != null) {
            return JsonHelper.getInstance().readValue(cached, new TypeReference<List<EformCustomButton>>() {});
        }
        // The search body is a new button with just its table id set.
        EformCustomButton example = new EformCustomButton();
        example.setTableId(tabFormId);
        String restURL = RestClientConfig.getRestHost("eform") + "/api/platform6/eform/eformCustomButton/search/v1";
        ResponseMsg<List<EformCustomButton>> responseMsg = RestClient.doPost(restURL, example,
                new GenericType<ResponseMsg<List<EformCustomButton>>>() {});
        if (!"200".equals(responseMsg.getRetCode())) {
            throw new IllegalStateException("调用rest服务出错：" + restURL + "," + responseMsg.getErrorDesc());
        }
        List<EformCustomButton> buttons = responseMsg.getResponseBody();
        CacheHelper.getInstance().set(key, JsonHelper.getInstance().writeValueAsString(buttons));
        return buttons;
    }
}

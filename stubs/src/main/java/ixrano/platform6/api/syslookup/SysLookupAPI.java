package ixrano.platform6.api.syslookup;

import ixrano.platform6.api.session.SessionHelper;
import ixrano.platform6.api.syslookup.dto.SysLookupSimpleVo;
import ixrano.platform6.stubs.StubData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;

import org.springframework.stereotype.Component;

/**
 * Stand-in for the platform's lookup (code list) service: the lookup types of stubs/platform-data.json ("lookups",
 * type code to its items, each named per language) and the secret-level relations ("secretRelations", user secret
 * level to the file secret levels that user may handle). The types are the platform's own, shared by every
 * application, so an application id narrows nothing. Unknown types give empty lists, unknown codes null names.
 */
@Component
public class SysLookupAPI {

    /** the item's name in the current language, null for an unknown type or code */
    public String getNameByLooupTypeCodeAndLooupCode(String typeCode, String code) {
        for (SysLookupSimpleVo vo : getLookUpListByTypeByAppId(typeCode, null)) {
            if (vo.getLookupCode().equals(code)) {
                return vo.getLookupName();
            }
        }
        return null;
    }

    /** the type's items named in the language (else in zh_CN) */
    public Collection<SysLookupSimpleVo> getLookUpListByType(String typeCode, String appId, String langCode) {
        List<SysLookupSimpleVo> list = new ArrayList<>();
        for (JsonNode item : StubData.get("lookups").path(typeCode)) {
            list.add(new SysLookupSimpleVo(item.path("code").asText(), StubData.name(item, langCode)));
        }
        return list;
    }

    /** the type's items named in the current language */
    public Collection<SysLookupSimpleVo> getLookUpListByTypeByAppId(String typeCode, String appId) {
        return getLookUpListByType(typeCode, appId, SessionHelper.getCurrentLanguageCode());
    }

    /** whether a user of the secret level may handle files of the file secret level */
    public boolean isRelation(String fileSecretCode, String userSecretLevel) {
        return contains(StubData.get("secretRelations").path(userSecretLevel), fileSecretCode);
    }

    /** the user secret levels that may handle files of the level, empty for an unknown level */
    public List<String> getSecretWordListForUserSecret(String fileSecretLevel) {
        List<String> userLevels = new ArrayList<>();
        Iterator<Map.Entry<String, JsonNode>> relations = StubData.get("secretRelations").fields();
        while (relations.hasNext()) {
            Map.Entry<String, JsonNode> relation = relations.next();
            if (contains(relation.getValue(), fileSecretLevel)) {
                userLevels.add(relation.getKey());
            }
        }
        return userLevels;
    }

    private static boolean contains(JsonNode levels, String level) {
        for (JsonNode item : levels) {
            if (item.asText().equals(level)) {
                return true;
            }
        }
        return false;
    }
}

package ixrano.platform6.api.sysmenu;

import ixrano.platform6.api.sysmenu.dto.MenuDto;
import ixrano.platform6.stubs.StubData;

import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.databind.JsonNode;

import org.springframework.stereotype.Component;

/**
 * Stand-in for the platform's menu service: the menus of stubs/platform-data.json ("menus"), each of one
 * application ("appId") and either of every organisation or of one ("orgIdentity"), named per language.
 */
@Component
public class MenuAPI {

    /** the application's menus seen by the organisation, enabled or not, named in the language (else in zh_CN) */
    public List<MenuDto> getAllMenuPortal(String systemId, String orgIdentity, String langCode) {
        List<MenuDto> menus = new ArrayList<>();
        for (JsonNode node : StubData.get("menus")) {
            String menuOrg = node.path("orgIdentity").asText(null);
            if (node.path("appId").asText().equals(systemId) && (menuOrg == null || menuOrg.equals(orgIdentity))) {
                MenuDto menu = new MenuDto();
                menu.setId(node.path("id").asText());
                menu.setMenuName(StubData.name(node, langCode));
                menu.setMenuUrl(node.path("menuUrl").asText());
                menu.setMenuStatus(node.path("menuStatus").asText());
                menus.add(menu);
            }
        }
        return menus;
    }
}

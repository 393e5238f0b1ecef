package ixrano.platform6.api.sysmenu.dto;

import java.io.Serializable;

/**
 * Stand-in for the platform's menu record: menuStatus "0" = disabled; menuUrl the page it opens.
 */
public class MenuDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String menuName;
    private String menuUrl;
    private String menuStatus;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMenuName() {
        return menuName;
    }

    public void setMenuName(String menuName) {
        this.menuName = menuName;
    }

    public String getMenuUrl() {
        return menuUrl;
    }

    public void setMenuUrl(String menuUrl) {
        this.menuUrl = menuUrl;
    }

    public String getMenuStatus() {
        return menuStatus;
    }

    public void setMenuStatus(String menuStatus) {
        this.menuStatus = menuStatus;
    }
}

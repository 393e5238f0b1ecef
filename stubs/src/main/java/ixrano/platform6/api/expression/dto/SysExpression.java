package ixrano.platform6.api.expression.dto;

import java.io.Serializable;

/**
 * Stand-in for the platform's system-variable definition: the key a SQL text names, its name and description.
 */
public class SysExpression implements Serializable {

    private static final long serialVersionUID = 1L;

    private String code;
    private String name;
    private String description;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}

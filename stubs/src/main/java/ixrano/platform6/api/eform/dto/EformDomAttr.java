package ixrano.platform6.api.eform.dto;

import java.io.Serializable;

/**
 * Stand-in for the platform's form-control attributes of one column: the column (name, type, label, unique flag),
 * the control (dom id, dom type, element type), the column its display name goes to, attribute03 ("1" date and time,
 * "2" date), the class that transfers its value and whether it is a process variable (bpmVar "Y").
 */
public class EformDomAttr implements Serializable {

    private static final long serialVersionUID = 1L;

    private String colName;
    private String colType;
    private String colLabel;
    private String colIsUnique;
    private String domId;
    private String domType;
    private String elementType;
    private String redundanceColName;
    private String attribute03;
    private String userdefinedclass;
    private String bpmVar;

    public String getColName() {
        return colName;
    }

    public void setColName(String colName) {
        this.colName = colName;
    }

    public String getColType() {
        return colType;
    }

    public void setColType(String colType) {
        this.colType = colType;
    }

    public String getColLabel() {
        return colLabel;
    }

    public void setColLabel(String colLabel) {
        this.colLabel = colLabel;
    }

    public String getColIsUnique() {
        return colIsUnique;
    }

    public void setColIsUnique(String colIsUnique) {
        this.colIsUnique = colIsUnique;
    }

    public String getDomId() {
        return domId;
    }

    public void setDomId(String domId) {
        this.domId = domId;
    }

    public String getDomType() {
        return domType;
    }

    public void setDomType(String domType) {
        this.domType = domType;
    }

    public String getElementType() {
        return elementType;
    }

    public void setElementType(String elementType) {
        this.elementType = elementType;
    }

    public String getRedundanceColName() {
        return redundanceColName;
    }

    public void setRedundanceColName(String redundanceColName) {
        this.redundanceColName = redundanceColName;
    }

    public String getAttribute03() {
        return attribute03;
    }

    public void setAttribute03(String attribute03) {
        this.attribute03 = attribute03;
    }

    public String getUserdefinedclass() {
        return userdefinedclass;
    }

    public void setUserdefinedclass(String userdefinedclass) {
        this.userdefinedclass = userdefinedclass;
    }

    public String getBpmVar() {
        return bpmVar;
    }

    public void setBpmVar(String bpmVar) {
        this.bpmVar = bpmVar;
    }
}

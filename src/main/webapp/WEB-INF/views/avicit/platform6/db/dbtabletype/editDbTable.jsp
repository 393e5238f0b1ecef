<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="title" value="编辑表"/>
<%@ include file="../head.jspf" %>
<dl>
    <dt>id</dt><dd id="id"><c:out value="${dbTable.id}"/></dd>
    <dt>tableName</dt><dd id="tableName"><c:out value="${tableName}"/></dd>
    <dt>tableComments</dt><dd id="tableComments"><c:out value="${dbTable.tableComments}"/></dd>
    <dt>tableType</dt><dd id="tableType"><c:out value="${dbTable.tableType}"/></dd>
    <dt>tableIsCreated</dt><dd id="tableIsCreated"><c:out value="${dbTable.tableIsCreated}"/></dd>
    <dt>dbType</dt><dd id="dbType"><c:out value="${dbTable.dbType}"/></dd>
    <dt>dataSourceId</dt><dd id="dataSourceId"><c:out value="${dataSourceId}"/></dd>
</dl>
</body>
</html>

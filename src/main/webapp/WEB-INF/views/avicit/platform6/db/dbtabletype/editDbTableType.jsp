<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="title" value="编辑分类"/>
<%@ include file="../head.jspf" %>
<dl>
    <dt>id</dt><dd id="id"><c:out value="${dbTableType.id}"/></dd>
    <dt>parentId</dt><dd id="parentId"><c:out value="${dbTableType.parentId}"/></dd>
    <dt>name</dt><dd id="name"><c:out value="${dbTableType.name}"/></dd>
    <dt>orderBy</dt><dd id="orderBy"><c:out value="${dbTableType.orderBy}"/></dd>
</dl>
</body>
</html>

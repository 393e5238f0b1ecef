<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="title" value="新建索引"/>
<%@ include file="../head.jspf" %>
<p>tableId: <span id="tableId"><c:out value="${tableId}"/></span></p>
<p>tableName: <span id="tableName"><c:out value="${tableName}"/></span></p>
</body>
</html>

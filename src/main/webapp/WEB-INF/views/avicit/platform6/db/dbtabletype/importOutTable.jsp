<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="title" value="导入外部数据源的表"/>
<%@ include file="../head.jspf" %>
<p>dataSourceId: <span id="dataSourceId"><c:out value="${param.id}"/></span></p>
</body>
</html>

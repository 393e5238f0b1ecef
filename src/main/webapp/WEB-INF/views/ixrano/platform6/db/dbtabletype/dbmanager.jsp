<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="title" value="存储模型管理"/>
<%@ include file="/WEB-INF/views/avicit/platform6/db/head.jspf" %>
<p>分类树: <a id="tree" href="${pageContext.request.contextPath}/platform/db/dbTableManageController/getDbTableTypeTree?id=-1">getDbTableTypeTree</a></p>
</body>
</html>

<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="title" value="常用字段"/>
<%@ include file="../head.jspf" %>
<p>url: <span id="url"><c:out value="${url}"/></span></p>
</body>
</html>

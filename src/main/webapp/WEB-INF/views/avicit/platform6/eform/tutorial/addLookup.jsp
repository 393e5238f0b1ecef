<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head><title>addLookup</title></head>
<body>
<p>backValue: <span id="backValue"><c:out value="${backValue}"/></span></p>
</body>
</html>

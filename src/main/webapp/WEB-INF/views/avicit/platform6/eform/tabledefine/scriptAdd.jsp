<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head><title>scriptAdd</title></head>
<body>
<dl>
    <dt>id</dt><dd id="id"><c:out value="${entity.id}"/></dd>
    <dt>tableId</dt><dd id="tableId"><c:out value="${entity.tableId}"/></dd>
    <dt>buttonCode</dt><dd id="buttonCode"><c:out value="${entity.buttonCode}"/></dd>
    <dt>buttonName</dt><dd id="buttonName"><c:out value="${entity.buttonName}"/></dd>
    <dt>eventClass</dt><dd id="eventClass"><c:out value="${entity.eventClass}"/></dd>
</dl>
<textarea id="script" rows="20" cols="100"><c:out value="${entity.script}"/></textarea>
</body>
</html>

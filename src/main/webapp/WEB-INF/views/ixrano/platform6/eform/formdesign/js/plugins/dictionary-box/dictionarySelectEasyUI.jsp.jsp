<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head><title>dictionarySelectEasyUI</title></head>
<body>
<dl>
    <dt>flag</dt><dd id="flag"><c:out value="${flag}"/></dd>
    <dt>sql</dt><dd id="sql"><c:out value="${sql}"/></dd>
    <dt>dataGridUrl</dt><dd id="dataGridUrl"><c:out value="${dataGridUrl}"/></dd>
    <dt>dataGridField</dt><dd id="dataGridField"><c:out value="${dataGridField}"/></dd>
    <dt>mapping</dt><dd id="mapping"><c:out value="${mapping}"/></dd>
</dl>
</body>
</html>

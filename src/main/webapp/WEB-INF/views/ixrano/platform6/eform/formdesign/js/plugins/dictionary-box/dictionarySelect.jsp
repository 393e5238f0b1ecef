<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head><title>dictionarySelect</title></head>
<body>
<dl>
    <dt>flag</dt><dd id="flag"><c:out value="${flag}"/></dd>
    <dt>sql</dt><dd id="sql"><c:out value="${sql}"/></dd>
    <dt>jgGridUrl</dt><dd id="jgGridUrl"><c:out value="${jgGridUrl}"/></dd>
    <dt>dataGridColModel</dt><dd id="dataGridColModel"><c:out value="${dataGridColModel}"/></dd>
    <dt>mapping</dt><dd id="mapping"><c:out value="${mapping}"/></dd>
</dl>
</body>
</html>

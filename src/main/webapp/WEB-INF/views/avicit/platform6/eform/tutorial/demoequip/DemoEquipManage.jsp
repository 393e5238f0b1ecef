<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head><title>DemoEquip</title></head>
<body>
<h1>DemoEquip</h1>
<p>url: <span id="url"><c:out value="${url}"/></span></p>
<table id="rows" border="1"></table>
<script>
    var url = '${pageContext.request.contextPath}/' + document.getElementById('url').textContent;
    fetch(url + 'getDemoEquipsByPage?page=1&rows=10').then(function (r) { return r.json(); }).then(function (data) {
        var table = document.getElementById('rows');
        (data.rows || []).forEach(function (row) {
            var tr = table.insertRow();
            [row.id, row.equipCode, row.equipName].forEach(function (v) { tr.insertCell().textContent = v; });
        });
    });
</script>
</body>
</html>

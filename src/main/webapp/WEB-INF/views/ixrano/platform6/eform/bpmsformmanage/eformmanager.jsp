<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><title>eformmanager</title></head>
<body>
<h1>表单模型管理</h1>
<ul id="urls">
    <li>categories: <span>eform/bpmsManageController/getEformTypeTree?id=-1</span></li>
    <li>modules: <span>eform/bpmsManageController/getComponentByPage?nodeId=</span></li>
    <li>forms: <span>eform/bpmsManageController/getFormViewByPage?nodeId=</span></li>
</ul>
</body>
</html>

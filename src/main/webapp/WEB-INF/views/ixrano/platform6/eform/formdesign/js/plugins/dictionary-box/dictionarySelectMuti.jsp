<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><title>dictionarySelectMuti</title></head>
<body>
<p>dictionary configurations: <a id="xmlList" href="getXmlList">getXmlList</a></p>
</body>
</html>

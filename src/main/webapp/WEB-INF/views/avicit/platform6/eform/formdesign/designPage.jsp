<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="title" value="${eformFormInfo.formName}"/>
<%@ include file="../bpmsformmanage/screen.jspf" %>
<dl>
    <dt>formPath</dt><dd id="formPath"><c:out value="${formPath}"/></dd>
    <dt>version</dt><dd id="version"><c:out value="${version}"/></dd>
    <dt>publishStatus</dt><dd id="publishStatus"><c:out value="${publishStatus}"/></dd>
    <dt>eformInfoStyle</dt><dd id="eformInfoStyle"><c:out value="${eformInfoStyle}"/></dd>
    <dt>isDesign</dt><dd id="isDesign"><c:out value="${isDesign}"/></dd>
    <dt>funinfo</dt><dd id="funinfo"><c:out value="${funinfo}"/></dd>
    <dt>tableName</dt><dd id="tableName"><c:out value="${tableName}"/></dd>
    <dt>columnsList</dt><dd id="columnsList"><c:out value="${columnsList}"/></dd>
    <dt>formContentCss</dt><dd id="formContentCss"><c:out value="${formContentCss}"/></dd>
    <dt>formContentJs</dt><dd id="formContentJs"><c:out value="${formContentJs}"/></dd>
    <dt>formContentUrlCss</dt><dd id="formContentUrlCss"><c:out value="${formContentUrlCss}"/></dd>
</dl>
<h2>formContent</h2>
<pre id="formContent"><c:out value="${formContent}"/></pre>
</body>
</html>

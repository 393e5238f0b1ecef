<%@ include file="DemoEquipDTO.jspf" %>

package ixrano.platform6.stubs.eform;

import ixrano.platform6.core.rest.msg.Muti2Bean;
import ixrano.platform6.core.rest.msg.QueryReqBean;
import ixrano.platform6.core.rest.msg.QueryRespBean;
import ixrano.platform6.core.rest.msg.ResponseMsg;
import ixrano.platform6.core.rest.resteasy.RestEasyController;
import ixrano.platform6.eformbpms.dto.EformComponentExportLog;
import ixrano.platform6.stubs.db.DbRecords;

import java.util.Date;
import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import org.apache.commons.lang3.StringUtils;

/**
 * Stand-in for the eform host's export log, /api/platform6/eform/BpmsExportLogRest/searchByPage/v1: pages the entries
 * the eform stand-in (EformManageRest) records, one per export it serves. Of the search, the component name need only
 * be contained and the export date is the earliest one shown; newest first unless ordered otherwise.
 */
@RestEasyController
@Path("/api/platform6/eform/BpmsExportLogRest")
@Consumes(MediaType.APPLICATION_JSON)
@Produces(MediaType.APPLICATION_JSON)
public class BpmsExportLogRest {

    @POST
    @Path("/searchByPage/v1")
    public ResponseMsg<QueryRespBean<EformComponentExportLog>> searchByPage(Muti2Bean<QueryReqBean<EformComponentExportLog>, String> query) {
        EformComponentExportLog search = query.getDto1().getSearchParams();
        Date from = search == null ? null : search.getExportDate();
        if (from != null) {
            search.setExportDate(null);
        }
        List<EformComponentExportLog> found = EformManageRest.EXPORT_LOGS.find(search, "componentName");
        found.removeIf(log -> from != null && log.getExportDate().before(from));
        return DbRecords.ok(DbRecords.page(found, query.getDto1().getPageParameter(), StringUtils.defaultIfBlank(query.getDto2(), "EXPORT_DATE desc")));
    }
}

package ixrano.platform6.stubs.db;

import static ixrano.platform6.stubs.db.DbRecords.ok;

import ixrano.platform6.core.dao.dynamicdatasource.Dbs;
import ixrano.platform6.core.rest.msg.Muti2Bean;
import ixrano.platform6.core.rest.msg.ResponseMsg;
import ixrano.platform6.core.rest.resteasy.RestEasyController;
import ixrano.platform6.db.dbtablecol.dto.DbTableColDTO;
import ixrano.platform6.db.dbtableindex.dto.DbTableIndexDTO;
import ixrano.platform6.db.dbtabletype.dto.DbTable;
import ixrano.platform6.db.dbtabletype.dto.DbTableType;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import org.apache.commons.lang3.StringUtils;

/**
 * Stand-in for the platform's db service, synchronisation to another data source (EformclientSyncUtils): the
 * table categories, tables, columns and indexes copied to a data source (dto1, its id) kept in memory per data
 * source; the default data source's are the records of the other db resources.
 */
@RestEasyController
@Path("/api/platform6/db/sync")
@Consumes(MediaType.APPLICATION_JSON)
@Produces(MediaType.APPLICATION_JSON)
public class DbSyncResource {

    /** the records of one data source */
    static class Source {
        final DbRecords<DbTableType> types;
        final DbRecords<DbTable> tables;
        final DbRecords<DbTableColDTO> cols;
        final DbRecords<DbTableIndexDTO> indexes;

        Source(DbRecords<DbTableType> types, DbRecords<DbTable> tables, DbRecords<DbTableColDTO> cols, DbRecords<DbTableIndexDTO> indexes) {
            this.types = types;
            this.tables = tables;
            this.cols = cols;
            this.indexes = indexes;
        }
    }

    private static final Map<String, Source> SOURCES = new ConcurrentHashMap<>();

    private static Source source(String id) {
        if (StringUtils.isBlank(id) || Dbs.DEFAULT.equals(id)) {
            return new Source(DbRecords.TYPES, DbRecords.TABLES, DbRecords.COLS, DbRecords.INDEXES);
        }
        return SOURCES.computeIfAbsent(id, k -> new Source(new DbRecords<>(), new DbRecords<>(), new DbRecords<>(), new DbRecords<>()));
    }

    /** a record of the same id is replaced */
    private static <T> ResponseMsg<Void> save(DbRecords<T> records, T record) {
        if (!records.update(record)) {
            records.insert(record);
        }
        return ok(null);
    }

    @POST
    @Path("/saveParentDbTableTypeList/v1")
    public ResponseMsg<Void> saveTypes(Muti2Bean<String, List<DbTableType>> data) {
        for (DbTableType type : data.getDto2()) {
            save(source(data.getDto1()).types, type);
        }
        return ok(null);
    }

    @POST
    @Path("/saveDbTable/v1")
    public ResponseMsg<Void> saveTable(Muti2Bean<String, DbTable> data) {
        return save(source(data.getDto1()).tables, data.getDto2());
    }

    /** the column as synchronised before, null when it was not */
    @POST
    @Path("/getDbTableCol/v1")
    public ResponseMsg<DbTableColDTO> getCol(Muti2Bean<String, String> data) {
        return ok(source(data.getDto1()).cols.get(data.getDto2()));
    }

    @POST
    @Path("/saveDbTableCol/v1")
    public ResponseMsg<Void> saveCol(Muti2Bean<String, DbTableColDTO> data) {
        return save(source(data.getDto1()).cols, data.getDto2());
    }

    /** the index as synchronised before, null when it was not */
    @POST
    @Path("/getDbTableIndex/v1")
    public ResponseMsg<DbTableIndexDTO> getIndex(Muti2Bean<String, String> data) {
        return ok(source(data.getDto1()).indexes.get(data.getDto2()));
    }

    @POST
    @Path("/saveDbTableIndex/v1")
    public ResponseMsg<Void> saveIndex(Muti2Bean<String, DbTableIndexDTO> data) {
        return save(source(data.getDto1()).indexes, data.getDto2());
    }
}

/*
 * Tests the routing data source Dbs. With no id selected, or with an id that has no settings, it
 * returns the default data source. An id backed by a datasource.<id>.url system property gets its
 * own data source, the same instance on repeated lookups, until Dbs.clear returns it to the
 * default.
 */
package ixrano.platform6.core.dao.dynamicdatasource;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import java.util.Collections;

import javax.sql.DataSource;

import org.junit.After;
import org.junit.Test;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

public class DbsTest {

    private final DataSource defaultDataSource = new DriverManagerDataSource("jdbc:mariadb://localhost/eform");

    private Dbs routing() {
        Dbs dbs = new Dbs();
        dbs.setDefaultTargetDataSource(defaultDataSource);
        dbs.setTargetDataSources(Collections.emptyMap());
        // Runs after both target settings so the router has resolved them before any lookup.
        dbs.afterPropertiesSet();
        return dbs;
    }

    @After
    public void clear() {
        // Resets the selected id and the property so each test starts from the default.
        Dbs.clear();
        System.clearProperty("datasource.second.url");
    }

    @Test
    public void defaultAndUnknownIdsUseTheDefaultDataSource() {
        Dbs dbs = routing();
        assertSame(defaultDataSource, dbs.determineTargetDataSource());
        Dbs.setDbType("dataSource");
        assertSame(defaultDataSource, dbs.determineTargetDataSource());
        // An id with no matching property still falls back to the default.
        Dbs.setDbType("56199d340133eee11080c73251021e35");
        assertSame(defaultDataSource, dbs.determineTargetDataSource());
    }

    @Test
    public void anIdInTheSettingsUsesItsOwnDataSourceUntilCleared() {
        // Set before routing() builds the router, so the id "second" is known when targets are
        // resolved.
        System.setProperty("datasource.second.url", "jdbc:mariadb://localhost/eform2");
        Dbs dbs = routing();
        Dbs.setDbType("second");
        DataSource second = dbs.determineTargetDataSource();
        assertNotSame(defaultDataSource, second);
        assertSame(second, dbs.determineTargetDataSource());
        Dbs.clear();
        assertSame(defaultDataSource, dbs.determineTargetDataSource());
    }
}

/*
 * Starts a throwaway MariaDB server and a LocalServer, creates the job and route tables with two
 * seed routes, and points the ROC and XXLJOB connection properties at that database. It then runs
 * JobManager.syncPlatformData once for app "shop" and hands the still-open Statement to a Check.
 * The JUnit test asserts the rows the sync left, while main prints every table's rows and exits.
 * sync owns all setup and teardown, so a Check only reads and never has to clean up.
 */
package com.sunmi.max.mudskipper;

import static org.junit.Assert.assertEquals;

import com.milelio.shad.core.service.MdrsDataServiceImpl;
import com.sunmi.max.mudskipper.enums.WorkEnvEnum;

import cn.hutool.core.io.FileUtil;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import localserver.LocalServer;

import org.junit.Test;

/**
 * Edge mode: syncPlatformData rewrites the job and route tables of a MariaDB database (Debian's
 * mariadb-server, started here on a free port) from the answers of the local stand-in server: the routes of
 * its model package's services, the job group and jobs of stubs/localserver/edge-jobs.json. The main method is
 * the README's example: the same sync, then the rows it wrote.
 */
public class EdgeSyncTest {

    /**
     * Runs after the sync on the same connection; anything it throws passes out of sync only after
     * the finally block has stopped both servers.
     */
    interface Check {
        void run(Statement st) throws Exception;
    }

    public static void main(String[] args) throws Exception {
        sync(st -> {
            for (String table : new String[]{"roc.max_model_api", "xxl_job.xxl_job_group", "xxl_job.xxl_job_info"}) {
                System.out.println(table + ":");
                try (ResultSet rs = st.executeQuery("select * from " + table)) {
                    while (rs.next()) {
                        StringBuilder row = new StringBuilder();
                        for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                            if (rs.getString(i) != null) {
                                // Only non-null columns are printed, so columns the sync leaves
                                // unset do not appear in a row's line.
                                row.append("  ").append(rs.getMetaData().getColumnName(i)).append('=').append(rs.getString(i));
                            }
                        }
                        System.out.println(row);
                    }
                }
            }
        });
        // Exits explicitly so the JVM ends even if threads started during the sync, such as the
        // platform-data schedule, are still alive.
        System.exit(0);
    }

    @Test
    public void platformDataReplacesJobAndRouteTables() throws Exception {
        sync(st -> {
            // The route 'old' (tenant t1) must be gone and 'other' (path segment xt1, which is not
            // the segment t1) must survive. This shows that only the synced tenant's routes are
            // replaced. group_concat ordered by code makes the result one comma list, so a
            // duplicated code would show up twice.
            assertEquals("checkout,createOrder,listOrders,other", one(st, "select group_concat(code order by code) from roc.max_model_api"));
            // The expected path follows /v3/eco/model/{tenant}/{app}/{code}/{env}, the same shape
            // as the seed rows: here t1, shop, listOrders, sandbox.
            assertEquals("/v3/eco/model/t1/shop/listOrders/sandbox", one(st, "select uri from roc.max_model_api where code='listOrders'"));
            // group_concat over every id of app 'shop' returning just "7" means exactly one group
            // row was written. If there were no row, one() would return null.
            assertEquals("7", one(st, "select group_concat(id) from xxl_job.xxl_job_group where app_name='shop'"));
            // one() reads only the first row, so this checks one job of group 7, not all of them.
            assertEquals("listOrders/sandbox", one(st, "select executor_handler from xxl_job.xxl_job_info where job_group=7"));
        });
    }

    /** Starts MariaDB and the stand-in server, runs the edge sync of the app "shop" (tenant t1, sandbox), then the check. */
    static void sync(Check check) throws Exception {
        // Fresh data directory per run; the finally block deletes it.
        File dir = Files.createTempDirectory("mariadb").toFile();
        int port;
        // Binding port 0 lets the OS pick a free port, which is read and then released so mariadbd
        // can bind it.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // Creates the system tables in the new directory and waits for that to finish. Its output
        // is discarded, so a failure here shows only as the connection loop below never
        // succeeding.
        new ProcessBuilder("mariadb-install-db", "--user=root", "--datadir=" + dir).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor();
        Process db = new ProcessBuilder("/usr/sbin/mariadbd", "--user=root", "--datadir=" + dir, "--port=" + port,
                "--bind-address=127.0.0.1", "--socket=" + dir + "/sock", "--skip-grant-tables").start();
        // Port 0 again; the chosen address is read later through server.url().
        LocalServer server = LocalServer.start(0);
        try {
            Connection c = null;
            // mariadbd needs time to start, so connecting is retried up to 100 times with 200 ms
            // pauses, about 20 seconds in all. If every try fails, c stays null and
            // createStatement throws a NullPointerException; the finally block still cleans up.
            for (int i = 0; i < 100 && c == null; i++) {
                try {
                    c = DriverManager.getConnection("jdbc:mysql://127.0.0.1:" + port + "/", "root", "");
                } catch (Exception e) {
                    Thread.sleep(200);
                }
            }
            Statement st = c.createStatement();
            st.execute("create database xxl_job");
            st.execute("create database roc");
            // The tables have plain columns only, with no keys or constraints, so the database
            // itself does not reject duplicate ids.
            st.execute("create table xxl_job.xxl_job_group(id int, app_name varchar(64), title varchar(64), address_type int, address_list text, update_time datetime, access_token varchar(64), tenant varchar(64))");
            st.execute("create table xxl_job.xxl_job_info(id int, job_group int, job_desc varchar(255), add_time datetime, update_time datetime, author varchar(64), alarm_email varchar(255), schedule_type varchar(50), schedule_conf varchar(128), schedule_time_zone_id varchar(64), misfire_strategy varchar(50), executor_route_strategy varchar(50), executor_handler varchar(255), executor_param varchar(512), executor_block_strategy varchar(50), executor_timeout int, executor_fail_retry_count int, glue_type varchar(50), glue_source text, glue_remark varchar(128), glue_updatetime datetime, child_jobid varchar(255), trigger_status int, alarm_ding_talk_access_token varchar(255), region varchar(64), env varchar(64), code varchar(64))");
            // Both time-zone tables are created and left empty.
            st.execute("create table xxl_job.xxl_job_time_zone(id int, zone_id varchar(64), name varchar(64), region varchar(64), time_zone varchar(64))");
            st.execute("create table xxl_job.xxl_job_time_zone_country(id int, zone_id varchar(64), name varchar(64), country varchar(64))");
            st.execute("create table roc.max_model_api(code varchar(64), uri varchar(255), status varchar(32), type varchar(32), target_url varchar(255))");
            // Seed route for tenant t1 and app shop; the sync must remove it, and the test checks
            // that it is missing from the code list.
            st.execute("insert into roc.max_model_api values('old', '/v3/eco/model/t1/shop/old/sandbox', 'PUBLISHED', 'model', '')");
            // Seed route whose tenant segment is xt1; it must survive the sync.
            st.execute("insert into roc.max_model_api values('other', '/v3/eco/model/xt1/shop/other/sandbox', 'PUBLISHED', 'model', '')");
            // Points both the ROC and the XXLJOB settings at this one server, as system properties
            // set before JobManager is built.
            for (String name : new String[]{"ROC", "XXLJOB"}) {
                System.setProperty("MYSQL_" + name + "_HOST", "127.0.0.1");
                System.setProperty("MYSQL_" + name + "_PORT", String.valueOf(port));
                System.setProperty("MYSQL_" + name + "_USER", "root");
                System.setProperty("MYSQL_" + name + "_PASSWORD", "");
            }

            JobManager jobs = new JobManager(new MdrsDataServiceImpl(), WorkEnvEnum.EDGE);
            // the edge's platform-data cron runs once at start (nothing registered yet), then every 5 minutes:
            // let that first run pass so it does not replay this sync alongside it
            Thread.sleep(1000);
            jobs.syncPlatformData("shop", "http://", server.url().substring(7), "t1", "sandbox");
            // The check runs before teardown, while both the database and the connection are still
            // open.
            check.run(st);
        } finally {
            server.stop();
            // Waiting for mariadbd to exit before deleting its directory keeps its data files from
            // being removed while the process still has them open.
            db.destroy();
            db.waitFor();
            FileUtil.del(dir);
        }
    }

    /**
     * Returns the first column of the first row. An aggregate such as group_concat over no
     * matching rows still yields one row holding NULL, so the result is null.
     */
    private static String one(Statement st, String sql) throws Exception {
        try (ResultSet rs = st.executeQuery(sql)) {
            rs.next();
            return rs.getString(1);
        }
    }
}

/*
 * Runs the qosctl jobs that reach the QoS server through Qosctl.run, with a fresh home, the
 * qosadmin user and a started server around each test. It checks both the command result and the
 * server's state, read through a direct WLMCommandClient. The history tests first pack the watcher
 * classes into jlib/consoleapps.jar, then run -gethistory into OUTPUT and read back historical.js.
 * The TLS test rebuilds the home with qosmserver.tls on and a generated key before restarting the
 * server.
 */
package oracle.cluster.consoleapps.qosctl;

import static oracle.cluster.consoleapps.qosctl.Qosctl.answers;
import static oracle.cluster.consoleapps.qosctl.Qosctl.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.ZonedDateTime;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import oracle.cluster.consoleapps.TestHome;
import oracle.cluster.consoleapps.common.WLMCommandClient;
import oracle.cluster.consoleapps.helpers.WLMXmlDocHelper;
import oracle.wlm.server.QosServer;

/**
 * The qosctl jobs that talk to the QoS server (started in-process): -activatepolicy,
 * -updatepolicyset, -startjmx, -stopjmx and -gethistory, plain and over TLS.
 */
class QosCtlServerTest
{
    /**
     * The password given to qosadmin in setUp, passed as the prepared answer.
     */
    private static final String[] ADMIN = {"admin1"};
    /**
     * Lies under the home, so each reset starts it absent.
     */
    private static final Path OUTPUT = TestHome.HOME.resolve("history");

    @BeforeEach
    void setUp() throws Exception
    {
        TestHome.reset();
        TestHome.addUser("qosadmin", "admin1");
        QosServer.start();
    }

    @AfterEach
    void tearDown()
    {
        QosServer.stop();
    }

    private static String currentPolicy() throws Exception
    {
        WLMCommandClient client = new WLMCommandClient("qosadmin");
        // disconnect sits in finally, so the connection is closed even when fetchStatus throws.
        try
        {
            return WLMXmlDocHelper.getCurrentPolicyFromStatus(client.fetchStatus());
        }
        finally
        {
            client.disconnect();
        }
    }

    private static QosCtlImpl getHistory(String start, String end, String... more)
    {
        // The required -gethistory arguments come first, and extra options are appended after
        // them.
        String[] args = {"qosadmin", "-gethistory", "--start_date", start, "--end_date", end, "--output_dir", OUTPUT.toString()};
        String[] all = new String[args.length + more.length];
        System.arraycopy(args, 0, all, 0, args.length);
        System.arraycopy(more, 0, all, args.length, more.length);
        // History runs take their prompt answers from Qosctl.answers() rather than from ADMIN.
        return run(answers(), all);
    }

    @Test
    void activatePolicy() throws Exception
    {
        QosCtlImpl activate = run(ADMIN, "qosadmin", "-activatepolicy", "NightTime");
        assertEquals(0, activate.m_exitCode);
        // Success prints nothing; the server's status confirms the change.
        assertEquals("", activate.m_commandOutput);
        assertEquals("NightTime", currentPolicy());

        QosCtlImpl unknown = run(ADMIN, "qosadmin", "-activatepolicy", "NoSuch");
        assertEquals("CAT-01206: The policy name NoSuch does not exist.", unknown.m_commandOutput);
        assertEquals(1, unknown.m_exitCode);
        // A failed activation leaves the previous policy active.
        assertEquals("NightTime", currentPolicy());
    }

    @Test
    void commandsReportAStoppedServer()
    {
        // Stops the server setUp started, so every job below finds it offline.
        QosServer.stop();
        for (String command : new String[] {"-activatepolicy", "-updatepolicyset", "-startjmx", "-stopjmx"})
        {
            // Only -activatepolicy takes a policy name.
            String[] args = "-activatepolicy".equals(command) ? new String[] {"qosadmin", command, "DayTime"} : new String[] {"qosadmin", command};
            QosCtlImpl qosCtl = run(ADMIN, args);
            assertEquals("CAT-01008: The Quality of Service Management (QoS) server is not online.", qosCtl.m_commandOutput);
            assertEquals(1, qosCtl.m_exitCode);
        }
        // -gethistory reports the same message, checked with contains because it is not the whole
        // output.
        assertTrue(getHistory("2026-01-01 10:00", "2026-01-01 10:05").m_commandOutput.contains("CAT-01008"));
    }

    @Test
    void updatePolicySetMergesTheDefaultSetAndKeepsTheCurrentPolicy() throws Exception
    {
        run(ADMIN, "qosadmin", "-activatepolicy", "NightTime");
        QosCtlImpl update = run(ADMIN, "qosadmin", "-updatepolicyset");
        assertEquals(0, update.m_exitCode);
        // Updating the policy set keeps NightTime active.
        assertEquals("NightTime", currentPolicy());
        WLMCommandClient client = new WLMCommandClient("qosadmin");
        try
        {
            String policySet = client.fetchPolicySet();
            // crm_pc matches the crm database listed in qos.databases.
            assertTrue(policySet.contains("crm_pc"), policySet);
            assertTrue(policySet.contains("DayTime") && policySet.contains("\"Default\""), policySet);
        }
        finally
        {
            client.disconnect();
        }

        // A cluster stack error without a cause of its own is reported as it is
        TestHome.set("cluster.name", "");
        // The cluster stack's own message is printed with no CAT prefix, and the exit code is 1.
        QosCtlImpl failed = run(ADMIN, "qosadmin", "-updatepolicyset");
        assertEquals("The cluster name is not set (cluster.name in crs.properties).", failed.m_commandOutput);
        assertEquals(1, failed.m_exitCode);
    }

    @Test
    void startAndStopJmx() throws Exception
    {
        // Needs the jdk link and jwc-admin.jar before the JMX jobs can run.
        TestHome.jmxSwitcher();
        assertEquals(0, run(ADMIN, "qosadmin", "-startjmx").m_exitCode);
        assertEquals(0, run(ADMIN, "qosadmin", "-stopjmx").m_exitCode);
        // The log sits under oracle.base/crsdata/<node.name>, where reset sets base and localhost.
        String log = Files.readString(TestHome.HOME.resolve("base/crsdata/localhost/qos/logs/jwc_jmxswitcher_0.log"));
        // Both messages must be present, with the start logged before the stop.
        assertTrue(log.indexOf("JMX start") >= 0 && log.indexOf("JMX start") < log.indexOf("JMX stop"), log);
    }

    private static JsonNode historicalData() throws Exception
    {
        String js = Files.readString(OUTPUT.resolve("historical.js"));
        assertTrue(js.startsWith("define(function () { return {") && js.endsWith(";});"), js);
        // historical.js wraps the JSON in a module. The object is cut from the first '{' after
        // "return" up to the last 4 characters, ";});". For example, define(function () { return
        // {"a":1};}); gives {"a":1}.
        return new ObjectMapper().readTree(js.substring(js.indexOf('{', js.indexOf("return")), js.length() - 4));
    }

    @Test
    void getHistoryWritesTheServersSeriesAndTheView() throws Exception
    {
        TestHome.jar("consoleapps.jar", "oracle/cluster/consoleapps/watcher");
        // The view files are copied from the jar built above, so that jar must exist first.
        QosCtlImpl history = getHistory("2026-01-01 10:00", "2026-01-01 10:10", "--minutes", "3");
        assertEquals("The history metrics generated correctly.", history.m_commandOutput);
        assertEquals(0, history.m_exitCode);
        assertTrue(Files.exists(OUTPUT.resolve("index.html")));

        JsonNode data = historicalData();
        assertEquals("testcluster", data.path("clustername").asText());
        // Only two of the three databases in qos.databases appear as pcs.
        assertEquals("[\"sales_pc\",\"hr_pc\"]", data.path("pcs").toString());
        // No bands are expected while gimr.running is true.
        assertEquals(0, data.path("referenceObjects").size());
        String first = data.path("psm").path("groups").get(0).asText();
        for (String chart : new String[] {"psm", "art", "rt", "rut", "rwt"})
        {
            // 120 groups for ten minutes here, and 12 for one minute in the TLS test, both fit one
            // group per 5 seconds.
            assertEquals(120, data.path(chart).path("groups").size(), chart);
            assertEquals(120, data.path(chart).path("series").get(1).path("items").size(), chart);
        }

        long start = ZonedDateTime.parse(first).toInstant().toEpochMilli();
        WLMCommandClient client = new WLMCommandClient("qosadmin");
        try
        {
            // Fetches a 5-second window from the server at the first group's time; its first
            // sample must match the first plotted PSM value within 1e-6.
            JsonNode sample = new ObjectMapper().readTree(client.fetchHistoricalDataJson(start, start + 5000)).path("MD").get(0);
            assertEquals("sales_pc", sample.path("keyRef").asText());
            assertEquals(sample.path("SM").path("PSM").asDouble(), data.path("psm").path("series").get(0).path("items").get(0).asDouble(), 1e-6);
        }
        finally
        {
            client.disconnect();
        }
    }

    @Test
    void getHistoryMarksTheTimesTheMetricsRepositoryIsDown() throws Exception
    {
        TestHome.jar("consoleapps.jar", "oracle/cluster/consoleapps/watcher");
        // With the repository marked down, the view gets two bands that meet: the first band's
        // high equals the second's low, and the second carries message WLMF-3028.
        TestHome.set("gimr.running", "false");
        assertEquals(0, getHistory("2026-01-01 10:00", "2026-01-01 10:10", "--minutes", "5").m_exitCode);
        JsonNode bands = historicalData().path("referenceObjects");
        assertEquals(2, bands.size());
        assertTrue(bands.get(1).path("shortDesc").asText().contains("WLMF-3028"));
        assertEquals(bands.get(0).path("high").asText(), bands.get(1).path("low").asText());
    }

    @Test
    void getHistoryErrors() throws Exception
    {
        assertEquals("CAT-01302: The start datetime is after to the end datetime.", getHistory("2026-01-01 10:00", "2026-01-01 09:00").m_commandOutput);
        // A one-digit hour doesn't match the expected date format.
        assertEquals("CAT-01300: The start datetime argument is not valid.", getHistory("2026-01-01 9:00", "2026-01-01 10:00").m_commandOutput);
        assertEquals("CAT-01301: The end datetime argument is not valid.", getHistory("2026-01-01 09:00", "tomorrow").m_commandOutput);
        // A subfolder is enough to make the output directory count as not empty, which ends with
        // exit 1.
        Files.createDirectories(OUTPUT.resolve("old"));
        QosCtlImpl notEmpty = getHistory("2026-01-01 09:00", "2026-01-01 10:00");
        assertEquals("CAT-01305: The output directory " + OUTPUT + " is not empty.", notEmpty.m_commandOutput);
        assertEquals(1, notEmpty.m_exitCode);
    }

    @Test
    void serverJobsRunOverTls() throws Exception
    {
        QosServer.stop();
        // reset rewrites the home with qosmserver.tls on, so the user is added again and the key
        // is made before the server starts.
        TestHome.reset("qosmserver.tls", "true");
        TestHome.addUser("qosadmin", "admin1");
        TestHome.tlsKey();
        QosServer.start();
        TestHome.jar("consoleapps.jar", "oracle/cluster/consoleapps/watcher");

        assertEquals(0, run(ADMIN, "qosadmin", "-activatepolicy", "NightTime").m_exitCode);
        assertEquals("NightTime", currentPolicy());
        assertEquals(0, run(ADMIN, "qosadmin", "-updatepolicyset").m_exitCode);
        assertEquals(0, getHistory("2026-01-01 10:00", "2026-01-01 10:01").m_exitCode);
        // One minute gives 12 groups over TLS, as plain connections would.
        assertEquals(12, historicalData().path("psm").path("groups").size());
    }
}

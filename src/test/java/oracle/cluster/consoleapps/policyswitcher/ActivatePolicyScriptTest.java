/*
 * Runs the WLMCommandActivatePolicy and QosCtl mains in child JVMs with the test's class path,
 * against a QoS server started once for the class. It checks each child's exit code, stdout and
 * stderr. run leaves its results in static fields, so each assertion reads the latest run call,
 * and the tests cannot run in parallel. QOS_TRACE_LEVEL is set per child, to check that tracing
 * goes only to stderr and follows the chosen level.
 */
package oracle.cluster.consoleapps.policyswitcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import oracle.cluster.consoleapps.TestHome;
import oracle.cluster.consoleapps.qosctl.QosCtl;
import oracle.wlm.server.QosServer;

/**
 * activatepolicy.sh and qosctl as their launchers run them, in a JVM of their own (their mains
 * exit), against the QoS server started here; and their tracing.
 */
class ActivatePolicyScriptTest
{
    /**
     * Results of the latest child process, overwritten by each run.
     */
    private static int s_exitCode;
    private static String s_stdout;
    private static String s_stderr;

    @BeforeAll
    static void startServer() throws Exception
    {
        // One home and one user for all tests, because the server is started only once.
        TestHome.reset();
        TestHome.addUser("qosadmin", "admin1");
        QosServer.start();
    }

    @AfterAll
    static void stopServer()
    {
        QosServer.stop();
    }

    private static void run(String traceLevel, Class<?> main, String... args) throws Exception
    {
        // The java launcher of the running JDK, given the test's own class path so the child sees
        // the same classes.
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                                                       "-cp", System.getProperty("java.class.path"), main.getName()));
        command.addAll(List.of(args));
        ProcessBuilder builder = new ProcessBuilder(command);
        Map<String, String> env = builder.environment();
        // Removed first so a level set in the test run's own environment can't turn tracing on for
        // a child.
        env.remove("QOS_TRACE_LEVEL");
        if (traceLevel != null)
        {
            env.put("QOS_TRACE_LEVEL", traceLevel);
        }
        // stderr goes to a file while stdout is read through the pipe; reading stdout to its end
        // before waitFor keeps the child from blocking.
        File err = Files.createTempFile("stderr", ".txt").toFile();
        Process process = builder.redirectError(err).start();
        s_stdout = new String(process.getInputStream().readAllBytes());
        s_exitCode = process.waitFor();
        s_stderr = Files.readString(err.toPath());
        err.delete();
    }

    @Test
    void activatesAPolicy() throws Exception
    {
        // A successful activation prints nothing on either stream.
        run(null, WLMCommandActivatePolicy.class, "-policy", "NightTime", "-user", "qosadmin");
        assertEquals(0, s_exitCode, s_stdout);
        assertEquals("", s_stdout + s_stderr);

        // The options may come in either order; the error goes to stdout with exit code 1.
        run(null, WLMCommandActivatePolicy.class, "-user", "qosadmin", "-policy", "NoSuch");
        assertEquals(1, s_exitCode);
        assertEquals("CAT-01206: The policy name NoSuch does not exist.", s_stdout.trim());

        run(null, WLMCommandActivatePolicy.class, "-user", "nobody", "-policy", "DayTime");
        assertEquals(1, s_exitCode);
        assertEquals("CAT-01204: User name nobody does not exist.", s_stdout.trim());
    }

    @Test
    void helpAndArgumentErrors() throws Exception
    {
        // -h prints usage on stdout and exits 0.
        run(null, WLMCommandActivatePolicy.class, "-h");
        assertEquals(0, s_exitCode);
        assertTrue(s_stdout.startsWith("Usage:" + System.lineSeparator() + "    activatepolicy.sh -user <user_name> -policy <policy_name>"));

        // Each row holds the expected first line of output, followed by the arguments. An option
        // without a value, extra words or a repeated -user count as a wrong number of arguments.
        // An unknown option is reported even after a valid pair.
        String[][] cases = {
            {"CAT-01201: incorrect number of arguments", "-user"},
            {"CAT-01201: incorrect number of arguments", "-user", "a", "-policy"},
            {"CAT-01201: incorrect number of arguments", "-user", "-policy", "a", "b"},
            {"CAT-01201: incorrect number of arguments", "-user", "a", "-user", "b"},
            {"CAT-01202: invalid argument: -x", "-x"},
            {"CAT-01202: invalid argument: -x", "-user", "a", "-x", "b"},
        };
        for (String[] c : cases)
        {
            // Drops the expected message, leaving only the arguments.
            run(null, WLMCommandActivatePolicy.class, java.util.Arrays.copyOfRange(c, 1, c.length));
            assertEquals(1, s_exitCode);
            // The error line is followed by the usage text.
            assertTrue(s_stdout.startsWith(c[0] + System.lineSeparator() + "Usage:"), s_stdout);
        }
    }

    @Test
    void qosctlPrintsItsOutputAndExitsWithItsCode() throws Exception
    {
        run(null, QosCtl.class, "-help");
        assertEquals(0, s_exitCode);
        assertTrue(s_stdout.startsWith("Usage: qosctl"));
        run(null, QosCtl.class, "-bogus");
        assertEquals(1, s_exitCode);
        // QosCtl.main prints the collected output, so errors reach stdout with exit 1 and stderr
        // stays empty while tracing is off.
        assertTrue(s_stdout.startsWith("CAT-01000: Invalid command line option -bogus"));
        assertEquals("", s_stderr);
    }

    @Test
    void tracingFollowsQosTraceLevel() throws Exception
    {
        // At FINEST, both the INFO input line and the FINEST details reach stderr, and stdout
        // stays empty.
        run("FINEST", WLMCommandActivatePolicy.class, "-user", "qosadmin", "-policy", "DayTime");
        assertEquals(0, s_exitCode);
        assertTrue(s_stderr.contains("INFO: main input: [-user, qosadmin, -policy, DayTime]"), s_stderr);
        assertTrue(s_stderr.contains("FINEST: Domain : dbwlm"), s_stderr);
        assertEquals("", s_stdout);

        run("INFO", WLMCommandActivatePolicy.class, "-h");
        // At INFO no FINE, FINER or FINEST line appears, since "FINE" is contained in all three
        // names.
        assertTrue(s_stderr.contains("INFO: main input") && !s_stderr.contains("FINE"), s_stderr);

        // An invalid level yields exactly one stderr line, message 1211, with tracing off; the
        // command still runs and reports its own error, 1001, for the extra argument.
        run("bogus", QosCtl.class, "qosadmin", "-listusers", "extra");
        assertEquals("CAT-01211: The log level bogus is not valid." + System.lineSeparator(), s_stderr);
        assertTrue(s_stdout.startsWith("CAT-01001"));
    }
}

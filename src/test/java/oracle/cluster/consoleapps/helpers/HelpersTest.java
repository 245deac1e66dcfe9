/*
 * Checks the helper classes against the test home. JARHelper is tested on listing and reading
 * entries, both in a jar built by TestHome.jar and on the class path. TimeZoneHelper is tested on
 * the offsets of fixed zones. ClusterHelper is tested on running local commands and on the exit
 * codes and output it reports.
 */
package oracle.cluster.consoleapps.helpers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

import oracle.cluster.consoleapps.TestHome;
import oracle.cluster.jwccred.helpers.CommandHelper.CommandResult;

/**
 * The helper calls the program offers to other code.
 */
class HelpersTest
{
    /**
     * The trailing '/' matches the jar's folder entry name exactly.
     */
    private static final String HISTORIC = "oracle/cluster/consoleapps/watcher/historic/";

    @Test
    void jarHelperListsAndReadsFiles() throws Exception
    {
        TestHome.reset();
        // Packs every consoleapps class and resource, including the historic view files, into
        // jlib/consoleapps.jar.
        TestHome.jar("consoleapps.jar", "oracle/cluster/consoleapps");
        Path jar = TestHome.HOME.resolve("jlib/consoleapps.jar");

        // With a jar path, the listing holds the folder entry itself followed by its file, in the
        // jar's sorted order.
        assertEquals(List.of(HISTORIC, HISTORIC + "index.html"), JARHelper.getListOfFiles(jar, HISTORIC));
        // Package listing from the jar gives each folder under the prefix, with its trailing
        // slash.
        assertEquals(List.of("oracle/cluster/consoleapps/watcher/", HISTORIC),
                     JARHelper.getListOfPackages(jar, "oracle/cluster/consoleapps/watcher/"));
        // The one-argument forms are expected to give files only, and package names without the
        // trailing slash.
        assertEquals(List.of(HISTORIC + "index.html"), JARHelper.getListOfFiles(HISTORIC));
        assertEquals(List.of("oracle/cluster/consoleapps/watcher/historic"), JARHelper.getListOfPackages(HISTORIC));
        // The resource is named with a leading '/', as an absolute class path name.
        assertTrue(JARHelper.readFileInJar("/" + HISTORIC + "index.html").contains("<script src=\"historical.js\"></script>"));

        // The same listing when JARHelper itself runs from the packaged jar
        try (URLClassLoader loader = new URLClassLoader(new URL[] {jar.toUri().toURL()}, null))
        {
            // The null parent means JARHelper is loaded only from the jar; invoke gets a null
            // target because the method is static.
            Method listFiles = loader.loadClass(JARHelper.class.getName()).getMethod("getListOfFiles", String.class);
            assertEquals(List.of(HISTORIC + "index.html"), listFiles.invoke(null, HISTORIC));
        }
    }

    @Test
    void timeZoneOffsets()
    {
        assertEquals("UTC+00:00", TimeZoneHelper.getLocalTimeZoneUTCOffset("UTC"));
        // Asia/Kolkata has no daylight saving, so the current offset is always +05:30.
        assertEquals("UTC+05:30", TimeZoneHelper.getLocalTimeZoneUTCOffset("Asia/Kolkata"));
        // The standard offset ignores daylight saving, so New York gives -05:00 in any season.
        assertEquals("UTC-05:00", TimeZoneHelper.getLocalTimeZoneUTCStandardOffset("America/New_York"));
        assertEquals("UTC+00:00", TimeZoneHelper.getLocalTimeZoneUTCStandardOffset("Europe/London"));
    }

    @Test
    void clusterHelperRunsCommandsOnTheNode() throws Exception
    {
        // These expectations assume a non-Windows host and a shell at sh.
        assertFalse(ClusterHelper.isWindows());
        assertEquals(TestHome.HOME.toString(), ClusterHelper.getCrsHome());

        CommandResult ok = ClusterHelper.runCommandOnNode("sh", new String[] {"-c", "echo \"$ORACLE_HOME\"; echo two"}, "node1");
        assertEquals(0, ok.getExitCode());
        // Output lines are joined with the line separator and the final newline is dropped.
        assertEquals(TestHome.HOME + System.lineSeparator() + "two", ok.getOutput());

        CommandResult failed = ClusterHelper.runCommandOnNode("sh", new String[] {"-c", "echo oops >&2; exit 3"}, "node1");
        // A non-zero exit is reported as -1, not 3, and the output then holds what the command
        // wrote to stderr.
        assertEquals(-1, failed.getExitCode());
        assertEquals("oops", failed.getOutput());

        // A command that cannot be started is also reported as -1.
        assertEquals(-1, ClusterHelper.runCommandOnNode("/no/such/command", new String[0], "node1").getExitCode());
        assertEquals(0, ClusterHelper.runCommandOnNode("true", new String[0], "node1").getExitCode());
    }
}

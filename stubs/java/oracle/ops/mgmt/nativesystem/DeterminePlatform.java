/* STAND-IN for the cluster stack's platform probe: not the real library. Names the OS group from os.name. */
package oracle.ops.mgmt.nativesystem;

import java.util.Locale;

/**
 * @brief Tells which operating system this runs on.
 */
public final class DeterminePlatform
{
    private DeterminePlatform()
    {
    }

    /**
     * @brief "WINDOWS" on Windows, else the first word of os.name upper-cased (e.g. "LINUX").
     */
    public static String getOSGroup()
    {
        String os = System.getProperty("os.name", "unknown").trim();

        if (os.toLowerCase(Locale.ROOT).startsWith("windows"))
        {
            return "WINDOWS";
        }
        return os.split("\\s+")[0].toUpperCase(Locale.ROOT);
    }
}

/* STAND-IN for the cluster stack's version type: not the real library. Reads a home's version from its crs.properties and compares releases. */
package oracle.ops.mgmt.cluster;

import java.nio.file.Paths;
import java.util.Arrays;

import oracle.cluster.util.ClusterSettings;

/**
 * @brief A release number such as 19.0.0.0.0.
 */
public class Version
{
    private static final String DEFAULT_VERSION = "19.0.0.0.0";

    private final String m_version;
    private final int[] m_parts;

    /**
     * @brief The version of this software: setting "version" of $ORACLE_HOME, else 19.0.0.0.0.
     */
    public Version()
    {
        this(System.getenv("ORACLE_HOME") == null || System.getenv("ORACLE_HOME").isEmpty()
            ? DEFAULT_VERSION : ClusterSettings.get(ClusterSettings.VERSION, DEFAULT_VERSION));
    }

    private Version(String version)
    {
        if (!version.matches("\\d+(\\.\\d+)*"))
        {
            throw new IllegalArgumentException("Not a version number: " + version);
        }
        m_version = version;
        m_parts = Arrays.stream(version.split("\\.")).mapToInt(Integer::parseInt).toArray();
    }

    /**
     * @brief The version of an Oracle home: the key "version" of <home>/crs.properties.
     * @throws IllegalArgumentException The home has no version.
     */
    public static Version getVersion(String home)
    {
        String version = ClusterSettings.load(Paths.get(home)).getProperty(ClusterSettings.VERSION);

        if (version == null || version.trim().isEmpty())
        {
            throw new IllegalArgumentException("The home " + home + " has no version ("
                + ClusterSettings.VERSION + " in " + ClusterSettings.SETTINGS_FILE + ").");
        }
        return new Version(version.trim());
    }

    /**
     * @brief Whether the release is older than 12.2 (e.g. 12.1.0.2 is, 12.2.0.1 and 19.0 are not).
     */
    public static boolean isPre122(Version version)
    {
        int major = version.m_parts[0];
        int minor = version.m_parts.length > 1 ? version.m_parts[1] : 0;

        return major < 12 || (major == 12 && minor < 2);
    }

    @Override
    public String toString()
    {
        return m_version;
    }
}

/*
 * STAND-IN: not part of the cluster stack. Reads the settings file that the README's set-up command
 * writes into the stand-in CRS home ($ORACLE_HOME/crs.properties) and locates the files in which
 * the stand-ins keep their data ($ORACLE_HOME/stubdata). Shared by every stand-in in stubs/.
 */
package oracle.cluster.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

/**
 * @brief Settings of the stand-in cluster, read afresh on every call so one run sees what the last
 * one wrote.
 */
public final class ClusterSettings
{
    public static final String SETTINGS_FILE = "crs.properties";
    public static final String DATA_DIR = "stubdata";

    public static final String CLUSTER_NAME = "cluster.name";
    public static final String NODE_NAME = "node.name";
    public static final String QOSMSERVER_PORT = "qosmserver.port";
    public static final String QOSMSERVER_TLS = "qosmserver.tls";
    public static final String TLS_CIPHERS = "tls.ciphers";
    public static final String TLS_PROTOCOLS = "tls.protocols";
    public static final String ORACLE_BASE = "oracle.base";
    public static final String VERSION = "version";
    public static final String DATABASES = "qos.databases";
    public static final String GIMR_RUNNING = "gimr.running";

    private ClusterSettings()
    {
    }

    /**
     * @brief The CRS home: $ORACLE_HOME.
     */
    public static Path getHome()
    {
        String home = System.getenv("ORACLE_HOME");

        if (home == null || home.isEmpty())
        {
            throw new IllegalStateException("ORACLE_HOME is not set");
        }
        return Paths.get(home);
    }

    /**
     * @brief A data file of the stand-ins, under $ORACLE_HOME/stubdata; its folder is created.
     */
    public static Path getDataFile(String name) throws IOException
    {
        Path file = getHome().resolve(DATA_DIR).resolve(name);

        Files.createDirectories(file.getParent());
        return file;
    }

    /**
     * @brief Loads the settings file of a home; an absent file gives no settings.
     */
    public static Properties load(Path home)
    {
        Path file = home.resolve(SETTINGS_FILE);

        try
        {
            return loadFile(file);
        }
        catch (IOException e)
        {
            throw new IllegalStateException("Cannot read " + file + ": " + e.getMessage(), e);
        }
    }

    /**
     * @brief Loads a key=value file; an absent file gives no keys. Shared by the stand-ins' stores.
     */
    public static Properties loadFile(Path file) throws IOException
    {
        Properties keys = new Properties();

        if (Files.exists(file))
        {
            try (InputStream in = Files.newInputStream(file))
            {
                keys.load(in);
            }
        }
        return keys;
    }

    /**
     * @brief A setting of the CRS home, or null when it is not set.
     */
    public static String get(String key)
    {
        String value = load(getHome()).getProperty(key);

        return (value == null || value.trim().isEmpty()) ? null : value.trim();
    }

    /**
     * @brief A setting of the CRS home, or the default when it is not set.
     */
    public static String get(String key, String defaultValue)
    {
        String value = get(key);

        return value == null ? defaultValue : value;
    }

    /**
     * @brief The node name: the setting, else this machine's host name.
     */
    public static String getNodeName()
    {
        String node = get(NODE_NAME);

        if (node == null)
        {
            try
            {
                node = InetAddress.getLocalHost().getHostName();
            }
            catch (UnknownHostException e)
            {
                node = "localhost";
            }
        }
        return node;
    }
}

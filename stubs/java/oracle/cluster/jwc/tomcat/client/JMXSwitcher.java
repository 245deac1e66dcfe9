/* STAND-IN for the cluster stack's JMX switcher (jwc-admin.jar): not the real library. Checks its request and logs it to the rotating log qosctl asks for; JDK only. */
package oracle.cluster.jwc.tomcat.client;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

/**
 * @brief Turns the JMX server of the QoS container on or off: java ... JMXSwitcher start|stop.
 */
public final class JMXSwitcher
{
    private static final String CATALINA_BASE = "catalina.base";
    private static final String LOG_LEVEL = "oracle.wlm.dbwlmlogger.logging.level";
    private static final String LOG_FILE = "oracle.jwc.client.logger.file.name";
    private static final String LOG_FILE_NUMBER = "oracle.jwc.client.logger.file.number";
    private static final String LOG_FILE_SIZE = "oracle.jwc.client.logger.file.size";

    private static final Logger s_logger = Logger.getLogger(JMXSwitcher.class.getName());

    private JMXSwitcher()
    {
    }

    /**
     * @brief Entry point; exits 1 with a message on System.err for a bad verb or a missing or bad
     * property.
     */
    public static void main(String[] args)
    {
        try
        {
            if (args.length != 1 || !("start".equals(args[0]) || "stop".equals(args[0])))
            {
                throw new IllegalArgumentException("Usage: JMXSwitcher start|stop");
            }
            String base = property(CATALINA_BASE);
            Level level = Level.parse(property(LOG_LEVEL));
            Path pattern = Paths.get(property(LOG_FILE));
            int count = Integer.parseInt(property(LOG_FILE_NUMBER));
            int size = Integer.parseInt(property(LOG_FILE_SIZE));

            Files.createDirectories(Paths.get(base, "logs"));
            if (pattern.toAbsolutePath().getParent() != null)
            {
                Files.createDirectories(pattern.toAbsolutePath().getParent());
            }
            FileHandler handler = new FileHandler(pattern.toString(), size, count, true);

            handler.setFormatter(new SimpleFormatter());
            handler.setLevel(level);
            s_logger.setUseParentHandlers(false);
            s_logger.addHandler(handler);
            s_logger.setLevel(level);
            s_logger.info("JMX " + args[0] + " requested for " + base);
            handler.close();
        }
        catch (IOException | IllegalArgumentException e)
        {
            System.err.println("JMXSwitcher: " + e.getMessage());
            System.exit(1);
        }
    }

    /**
     * @brief A system property that must be set.
     */
    private static String property(String name)
    {
        String value = System.getProperty(name);

        if (value == null || value.trim().isEmpty())
        {
            throw new IllegalArgumentException("The system property " + name + " is not set.");
        }
        return value.trim();
    }
}

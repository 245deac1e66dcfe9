/* STAND-IN for the cluster stack's OC4J resource: not the real library. The QoS server as the settings describe it, probed over TCP. */
package oracle.cluster.oc4j;

import oracle.cluster.crs.CRSResource;
import oracle.cluster.util.ClusterSettings;

/**
 * @brief The QoS server (OC4J) resource of this node.
 */
public class OC4J
{
    OC4J()
    {
    }

    /**
     * @brief The JMX/RMI port of the server (setting qosmserver.port).
     * @throws OC4JException The setting is absent or not a port number.
     */
    public int port() throws OC4JException
    {
        String port = ClusterSettings.get(ClusterSettings.QOSMSERVER_PORT);

        try
        {
            int value = Integer.parseInt(port);

            if (value > 0 && value < 65536)
            {
                return value;
            }
        }
        catch (NumberFormatException e)
        {
            // Reported below.
        }
        throw new OC4JException("The qosmserver resource has no valid port ("
            + ClusterSettings.QOSMSERVER_PORT + " = " + port + ").");
    }

    /**
     * @brief Whether the server talks TLS (setting qosmserver.tls is "true").
     */
    public boolean isTLSEnabled()
    {
        return "true".equalsIgnoreCase(ClusterSettings.get(ClusterSettings.QOSMSERVER_TLS));
    }

    /**
     * @brief Whether the server accepts a TCP connection on this node within 2 s.
     * @throws OC4JException The port is not configured.
     */
    public boolean isRunning() throws OC4JException
    {
        return !crsResource().fetchRunningNodes().isEmpty();
    }

    /**
     * @brief The CRS resource of the server.
     * @throws OC4JException The port is not configured.
     */
    public CRSResource crsResource() throws OC4JException
    {
        return new CRSResource(port());
    }
}

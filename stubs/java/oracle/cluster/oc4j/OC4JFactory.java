/* STAND-IN for the cluster stack's OC4J factory: not the real library. Hands out the QoS server resource when it is configured. */
package oracle.cluster.oc4j;

import oracle.cluster.util.ClusterSettings;
import oracle.cluster.util.NotExistsException;

/**
 * @brief Factory of the QoS server (OC4J) resource.
 */
public final class OC4JFactory
{
    private static final OC4JFactory s_instance = new OC4JFactory();

    private OC4JFactory()
    {
    }

    /**
     * @brief The factory.
     */
    public static OC4JFactory getInstance()
    {
        return s_instance;
    }

    /**
     * @brief The QoS server resource.
     * @param local Ignored: every node is this machine.
     * @throws NotExistsException The resource is not configured (no setting qosmserver.port).
     */
    public OC4J getOC4J(boolean local) throws NotExistsException
    {
        if (ClusterSettings.get(ClusterSettings.QOSMSERVER_PORT) == null)
        {
            throw new NotExistsException("The qosmserver resource is not configured ("
                + ClusterSettings.QOSMSERVER_PORT + " is not set).");
        }
        return new OC4J();
    }
}

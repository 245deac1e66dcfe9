/* STAND-IN for the cluster stack's node entity: not the real library. A cluster node known by its host name. */
package oracle.cluster.server;

/**
 * @brief A node of the cluster.
 */
public class Node
{
    private final String m_hostName;

    /**
     * @brief The node with this host name (made by the CRS resource stand-in).
     */
    public Node(String hostName)
    {
        m_hostName = hostName;
    }

    /**
     * @brief The host name of the node.
     */
    public String getHostName()
    {
        return m_hostName;
    }
}

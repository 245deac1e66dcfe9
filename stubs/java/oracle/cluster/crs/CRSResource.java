/* STAND-IN for the cluster stack's CRS resource: not the real library. The QoS server resource runs on this node while its port answers. */
package oracle.cluster.crs;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import oracle.cluster.server.Node;
import oracle.cluster.util.ClusterSettings;

/**
 * @brief The CRS resource of the QoS server (qosmserver).
 */
public class CRSResource
{
    private static final int CONNECT_TIMEOUT_MS = 2000;

    private final int m_port;

    /**
     * @brief The resource of a server listening on this port (made by OC4J.crsResource()).
     */
    public CRSResource(int port)
    {
        m_port = port;
    }

    /**
     * @brief The nodes the resource runs on: this node (ClusterSettings.getNodeName()) while a TCP
     * connection to it on the port succeeds within 2 s, else none.
     */
    public List<Node> fetchRunningNodes()
    {
        String node = ClusterSettings.getNodeName();
        List<Node> nodes = new ArrayList<>();

        try (Socket socket = new Socket())
        {
            socket.connect(new InetSocketAddress(node, m_port), CONNECT_TIMEOUT_MS);
            nodes.add(new Node(node));
        }
        catch (IOException e)
        {
            // Refused, timed out or unknown host: the resource is not running.
        }
        return nodes;
    }
}

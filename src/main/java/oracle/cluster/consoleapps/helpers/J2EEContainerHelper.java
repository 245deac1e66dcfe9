package oracle.cluster.consoleapps.helpers;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.cluster.common.ClusterException;
import oracle.cluster.common.CommonFactory;
import oracle.cluster.common.ManageableEntityException;
import oracle.cluster.common.SoftwareModuleException;
import oracle.cluster.consoleapps.common.WLMCommandException;
import oracle.cluster.crs.CRSException;
import oracle.cluster.oc4j.OC4J;
import oracle.cluster.oc4j.OC4JException;
import oracle.cluster.oc4j.OC4JFactory;
import oracle.cluster.server.Node;
import oracle.cluster.util.NotExistsException;
import oracle.ops.mgmt.nodeapps.NodeException;

/**
 * Helper class for J2EE containers.
 */
public class J2EEContainerHelper
{
    /**
     * Protected, not private, so the class can still be subclassed.
     */
    protected J2EEContainerHelper()
    {
    }

    private static Logger s_logger = LoggerFactory.getLogger(
        J2EEContainerHelper.class.getName());

    /**
     * @brief Return the cluster-wide unique name of the cluster this node is a
     * member of
     * 
     * @return A unique, string-based name for the cluster
     * @throws ClusterException A problem occurred accessing the cluster
     *             definition
     * @throws ManageableEntityException A problem occurred accessing the cluster
     *             definition
     */
    public static String getClusterName()
        throws ClusterException,
               ManageableEntityException
    {
        s_logger.log(Level.FINEST, "Trying to get the cluster name");
        
        String name = CommonFactory.getInstance().getCluster().getUserAssignedName();

        s_logger.log(Level.FINEST, "The cluster name is : " + name);
        
        return name;
    }
    
    /**
     * @return the node name.
     * @throws WLMCommandException can't find a CRSResource node
     * @throws OC4JException 
     * @throws NotExistsException 
     * @throws CRSException 
     * @throws NodeException 
     */
    public static String getNodeName()
        throws WLMCommandException, 
            OC4JException, 
            NotExistsException, 
            CRSException, 
            NodeException
    {
        s_logger.log(Level.FINEST, "Trying to get the CRSResource");
        
        // The resource may be running on several nodes; only the first node listed is used.
        List<Node> list = 
            J2EEContainerHelper.getOC4J().crsResource().fetchRunningNodes();
        
        // Throws message 1009 when no node is running.
        if(list == null ||  list.size() == 0)
        {
            throw new WLMCommandException("1009");
        }
        
        return list.get(0).getHostName();
    }
    
    /**
     * @return the host name (not fully qualified)
     * @throws WLMCommandException can't find a CRSResource node
     * @throws OC4JException 
     * @throws NotExistsException 
     * @throws CRSException 
     * @throws NodeException 
     */
    public static String getHostName()
        throws WLMCommandException, 
            OC4JException, 
            NotExistsException, 
            CRSException, 
            NodeException
    {
        String name = J2EEContainerHelper.getNodeName();
        
        // On emulated nodes HOSTNAME replaces the node name, after the node lookup has already run
        // and could already have thrown.
        if (ClusterHelper.isEmulatedNode())
           name = System.getenv("HOSTNAME");
               
        s_logger.log(Level.FINEST, "The host name is :" + name);
        
        return name;
    }
    
    /**
     * @brief This checks that the QOSMSERVER resource on this node is online.
     * 
     * @throws WLMCommandException The J2EE Resource Container is not OK
     */
    public static void assertJ2EEContainerIsOK() 
        throws WLMCommandException,
               SoftwareModuleException
    {
        // Checks whether the resource is running; an offline resource throws message 1008.
        boolean isOnline = J2EEContainerHelper.getOC4J().isRunning();
        
        if(!isOnline)
        {
            s_logger.log(Level.FINEST, "The QOSMSERVER resource is off line");
            
            throw new WLMCommandException("1008");
        } 
        else
        {
            s_logger.log(Level.FINEST, "The QOSMSERVER resource is on line");
        }
    }

    /**
     * Gets the rmi port number of the OC4J resource running on this node.
     *
     * @return The TCP port this node's OC4J resource is listening on. If the
     * OC4J resource is not running on this node, the port number that would be
     * used if the resource were started on this node is returned.
     *
     * @throws WLMCommandException The J2EE Resource Container is not OK
     * */
    public static int getRmiPort()
        throws WLMCommandException,
               OC4JException
    {
        // Per the doc, the port is returned even when the resource is not running here, so callers
        // should check the container first.
        return J2EEContainerHelper.getOC4J().port();
    }

    /**
     * This determines if TLS protocol is enabled on this node's OC4J resource.
     *
     * @return True if TLS protocol is enabled in the OC4J resource, false otherwise.
     *
     * @throws OC4JException Unable to determine protocols enabled on Oc4J resource.
     * @throws WLMCommandException The J2EE Resource Container is not OK
     * */
    public static boolean isTLSEnabled()
        throws WLMCommandException, OC4JException
    {
        return J2EEContainerHelper.getOC4J().isTLSEnabled();
    }

    /**
     * @return the OC4J resource.
     * @throws WLMCommandException cannot fetch the OC4J factory
     * @throws OC4JException 
     */
    public static OC4J getOC4J()
        throws WLMCommandException, OC4JException
    {
        OC4J instance = null;
        
        s_logger.log(Level.FINEST, "Trying to get the OC4JFactory");
        
        OC4JFactory factory = OC4JFactory.getInstance();
        
        try
        {
            // A missing OC4J resource is reported as message 1009, the same code getNodeName uses
            // when no node is running.
            instance = factory.getOC4J(true);
        }
        catch (NotExistsException e)
        {
            /* internal error */
            s_logger.log(Level.SEVERE, "Internal error", e);
            
            throw new WLMCommandException("1009");
        }
        
        s_logger.log(Level.FINEST, "Get the OC4JFactory was a success");
        
        return instance;

    }
}

package oracle.cluster.consoleapps.common;

import java.io.IOException;
import java.net.PasswordAuthentication;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.ReflectionException;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;
import javax.management.remote.rmi.RMIConnectorServer;

import oracle.cluster.common.ClusterException;
import oracle.cluster.common.ManageableEntityException;
import oracle.cluster.consoleapps.helpers.J2EEContainerHelper;
import oracle.cluster.consoleapps.helpers.LoggerFactory;
import oracle.cluster.jwccred.common.StoreException;
import oracle.cluster.jwccred.tls.OCRTrustManager;
import oracle.cluster.jwccred.tls.TLSConfiguration;
import oracle.cluster.jwccred.tls.TLSRMIClientSocketFactory;
import oracle.cluster.jwccred.users.CRSCredManager;
import oracle.cluster.jwccred.users.CredentialsControl;
import oracle.cluster.jwccred.users.CredentialsCtlImpl;
import oracle.cluster.jwccred.users.UserNotFoundException;
import oracle.ops.mgmt.nodeapps.NodeException;

/**
 * @brief WLM client to send commands to and receive responses from 
 * the WLM NodeApp-side WLMService instance.
 */
public final class WLMCommandClient 
{
    /* WLM instance enumeration name and parameter type filter */
    private static final String WLM_INSTANCE_FILTER = "dbwlm:type=WLMService,system={0},*";

    /**
     * @brief Operations for WLM instance 
     *
     */
    public static enum WLMInstanceOps
    {
        /**
         * Each constant pairs the remote MBean operation name with its JMX signature. The
         * signature strings must match the parameter types of the remote operation exactly, since
         * invoke resolves the operation by name plus signature.
         */
        activatePolicy("activatePolicy", new String[] {"java.lang.String"}),
        exchangeAPIVersionInfo("exchangeAPIVersionInfo", new String[] {"int", "int"}),
        fetchStatus("fetchStatus", new String[] {}),
        fetchPolicySet("fetchPolicySet", new String[] {}),
        enablePolicySet("enablePolicySet", new String[] {"java.lang.String", "java.lang.String"}),
        /**
         * The constant name differs from the remote operation name; only the first constructor
         * argument is sent to the server.
         */
        genDefaultPolicySet("generateDefaultPolicySet", new String[] {}),
        /**
         * The "long" entries are primitive type names, so callers pass long values that autobox to
         * Long.
         */
        fetchHistoricalDataJson("fetchHistoricalDataJson", new String[] {"long", "long"});

        /**
         * The signature array is stored and returned as is, so a caller that changes the array
         * from getSignature changes it for every later call.
         */
        WLMInstanceOps(String opName, String[] opSignature)
        {
            this.name = opName;
            this.signature = opSignature;
        }

        public String getName()
        {
            return this.name;
        }

        public String[] getSignature()
        {
            return this.signature;
        }

        private String name;
        private String[] signature;
    }

    /**
     * @brief MBean domain name of QoS Management.
     */
    private static final String QOS_DOMAIN = "dbwlm";

    /* Logger */
    private static Logger s_logger = LoggerFactory.getLogger(WLMCommandClient.class.getName());
    
    /**
     * Platform-specific new-line character.
     */
    private static final String NL = System.getProperty("line.separator");
    
    /**
     * Set once by the constructor and cleared by disconnect; after disconnect any operation call
     * fails with a NullPointerException on this field.
     */
    private JMXConnector m_jmxConn;
    /**
     * The single WLMService MBean found for this cluster; every operation call targets it.
     */
    private ObjectName m_wlmInstObjName;
    
    /**
     * @brief Constructor to connect RMI
     * 
     * @param userName The Linux user
     * @throws NullPointerException The user name is null
     * @throws MalformedObjectNameException The structure of the MBean object name is not valid
     * @throws IOException There is a failure trying to connect
     * @throws MBeanException There is a failure trying to call the query name
     * @throws ReflectionException The reflection is not possible
     */
    public WLMCommandClient(String userName)
        throws NullPointerException,
               MalformedObjectNameException,
               IOException,
               ClusterException,
               ManageableEntityException,
               MBeanException,
               ReflectionException,
               NodeException,
               WLMCommandException
    {
        // Order matters in this constructor: container check, credentials, URL, optional TLS,
        // connect, then the MBean lookup. The lookup needs a live connection.
        s_logger.log(Level.FINER, "Trying to initialize the client connection");
        
        /* Make sure the J2EE container resource is healthy before connecting. */
        J2EEContainerHelper.assertJ2EEContainerIsOK();

        HashMap<String, Object> env = new HashMap<>();
        
        // The JMX credentials are a two-element array of user name and password. If getSecret
        // returns null, the second element is null and authentication is left to the server to
        // reject.
        env.put(JMXConnector.CREDENTIALS, new char[][] { userName.toCharArray(), this.getSecret(userName)});
        
        String serviceUrl = 
            "service:jmx:rmi:///jndi/rmi://" + 
            J2EEContainerHelper.getHostName() + ":" +
            J2EEContainerHelper.getRmiPort() + "/jmxrmi";
        
        /* create a JMX Service from the url */
        JMXServiceURL url = new JMXServiceURL(serviceUrl);

        /* Configure TLS protocol when enabled in QoS Resource. */
        if (J2EEContainerHelper.isTLSEnabled())
        {
            // This must run before newJMXConnector, because the environment map is read when the
            // connector is created.
            this.configureTLSProtocol(env);
        }
        
        /* open a connection between the JMX that is provided and the MBeanServer */
        this.m_jmxConn = JMXConnectorFactory.newJMXConnector(url, env);
        this.m_jmxConn.connect();
        
        s_logger.log(Level.FINER, "The MBean connection was a success");
        s_logger.log(Level.FINER, "Trying to get the MBean reference to the WLM instance");
        
        // The cluster name fills the {0} slot of WLM_INSTANCE_FILTER. For example, "prod" gives
        // "dbwlm:type=WLMService,system=prod,*".
        String clusterName = J2EEContainerHelper.getClusterName();
        
        /* define the filter to get the MBean reference */
        String wlmInstanceFilter = MessageFormat.format(
            WLMCommandClient.WLM_INSTANCE_FILTER, clusterName);
        // The trailing ",*" makes the name a pattern, so MBeans with extra key properties also
        // match.
        Set<ObjectName> objectList = this.m_jmxConn.getMBeanServerConnection().queryNames(new ObjectName(wlmInstanceFilter), null);
        
        /* there should only be one */
        if(objectList== null || objectList.size() == 0)
        {
            /* no WLM instance found */
            String hostName = J2EEContainerHelper.getHostName();
            // The caller never gets the instance, so the connection is closed here.
            this.disconnect();
            throw new WLMCommandException("1209", hostName);
        }
        else if(objectList.size() > 1) 
        {
            /* invalid number of WLM instances */
            this.disconnect();
            throw new WLMCommandException("1210");
        } 
        else
        {
            /* set the MBean reference */
            for (ObjectName n : objectList)
            {
                // The set holds exactly one element in this branch, so the loop just takes that
                // element.
                m_wlmInstObjName = n;
            }
            
            s_logger.log(Level.FINER, "Trying to get the MBean reference was a success");
        }
    }
    
    /**
     * @brief Disconnect and free this client 
     */
    public void disconnect()
    {
        /* close connection (if any) to the remote JMX Server */
        if(this.m_jmxConn != null)
        {
            // A failed close is logged and swallowed, so disconnect itself never throws an
            // IOException.
            try 
            {
                this.m_jmxConn.close();
            } 
            catch (IOException e) 
            {
                s_logger.log(Level.WARNING, "There was a problem closing the connection", e);
            }
            
            // Clearing the field makes a second disconnect call a no-op.
            this.m_jmxConn = null;
        }
    }


    /**
     * @brief Dispatch a WLM instance operation to the service
     * 
     * @param operation (including Java type information).
     * @param arguments Arguments to correspond with the operation signature.
     * @return WLM instance response object.
     * @throws InstanceNotFoundException WLM instance object not found.
     * @throws MBeanException
     * @throws ReflectionException
     * @throws IOException
     * @throws NullPointerException
     */
    private Object invokeWLMInstanceOperation(WLMInstanceOps operation, Object... arguments)
        throws InstanceNotFoundException,
               MBeanException,
               ReflectionException,
               IOException,
               NullPointerException
    {
        // The argument count and types must match operation.getSignature(), or the server rejects
        // the call.
        return this.m_jmxConn.getMBeanServerConnection().invoke(
            this.m_wlmInstObjName, operation.getName(), arguments, operation.getSignature());
    }
    
    /**
     * Get the secret.
     * @param user
     * @return password, or null if no credential is returned for that user
     * @throws WLMCommandException The user does not exist or the credential store failed
     */
    private char[] getSecret(String user)
        throws WLMCommandException
    {
        // Stays null if the store returns no authentication, which leads to a null password.
        PasswordAuthentication authentication = null;
        String domain = WLMCommandClient.QOS_DOMAIN;

        s_logger.log(Level.FINEST, "Domain : " + domain);
        
        /* get credential and its password */
        CredentialsControl credControl = new CredentialsCtlImpl(new CRSCredManager(domain), new String[0]);

        try
        {
            // Store failures are mapped to message 1204 (unknown user) or 1003 (store error).
            authentication = credControl.getAuthentication(user);
        }
        catch (UserNotFoundException e)
        {
            s_logger.log(Level.SEVERE, "The user does not exist.", e);
    
            throw new WLMCommandException("1204", user);
        }
        catch (StoreException e)
        {
            s_logger.log(Level.SEVERE, "Internal error", e);
    
            throw new WLMCommandException("1003", e, e.getMessage());
        }
    
        s_logger.log(Level.FINEST, "Get the credential was a success");

        // A null result becomes a null password rather than an error.
        return authentication != null ? authentication.getPassword() : null;
    }

    /**
     * Configures the JMX connection to use the TLS protocol.
     * @param env JMX environment map to update with configured TLS factories.
     * @throws WLMCommandException Unable to configure the JMX mBean with TLS protocol.
     */
    private void configureTLSProtocol(HashMap<String, Object> env) 
        throws WLMCommandException
    {
        s_logger.finer("TLS protocol enabled in QoS resource. Configuring " +
                       "WLMCommandClient ...");

        // The cipher suite and protocol settings are comma-separated lists; split produces one
        // array element per entry.
        TLSConfiguration tlsConfig = TLSConfiguration.getInstance();
        TLSRMIClientSocketFactory rmiClientSocketFactory =
            new TLSRMIClientSocketFactory(
                OCRTrustManager.class, 
                tlsConfig.getSslEnabledCipherSuites().split(","),
                tlsConfig.getSslEnabledProtocols().split(","));

        // This factory is used for the RMI connection to the connector server.
        env.put(
            RMIConnectorServer.RMI_CLIENT_SOCKET_FACTORY_ATTRIBUTE,
            rmiClientSocketFactory);

        // The same factory is set under the JNDI RMI registry socket factory key, so the registry
        // lookup in the jndi URL also goes over TLS.
        env.put(
            "com.sun.jndi.rmi.factory.socket",
            rmiClientSocketFactory);

        s_logger.finer("WLMCommandClient configured to use TLS.");
    }
    
    /**
     * @brief Activate a policy on the WLM instance
     * 
     * @param policyName Name of the policy to activate
     * 
     * @throws InstanceNotFoundException
     * @throws MBeanException The activating policy expression must not be null
     * @throws ReflectionException Exception during the reflection servers
     * @throws IOException
     * @throws NullPointerException
     */
    public void activatePolicy(String policyName)
        throws InstanceNotFoundException,
            MBeanException,
            ReflectionException,
            IOException,
            NullPointerException
    {
        s_logger.log(Level.FINER, "Trying to activate the policy :" + policyName);
                
        // Any return value from the server is ignored.
        this.invokeWLMInstanceOperation(WLMInstanceOps.activatePolicy, policyName);
        
        s_logger.log(Level.FINER, "Activates the policy " + policyName + " was a success");
    }
    
    /**
     * @brief Update existing policy set 
     * 
     * @param policySet New policy set
     * @param policyName Name of the policy to enable
     * @throws InstanceNotFoundException
     * @throws MBeanException
     * @throws ReflectionException
     * @throws IOException
     * @throws NullPointerException
     */
    public void enablePolicySet(String policySet, String policyName)
        throws InstanceNotFoundException,
               MBeanException,
               ReflectionException,
               IOException,
               NullPointerException 
    {
        s_logger.log(
            Level.FINER, 
            "Trying to enable the policy: " + policyName + 
            ", the policy set is: " + WLMCommandClient.NL + policySet);
        
        this.invokeWLMInstanceOperation(
            WLMInstanceOps.enablePolicySet, policySet, policyName);
        
        s_logger.log(Level.FINER, "Enabling the policy set with the policy " + policyName + " was a success");
    }
    
    /**
     * @brief Retrieve the current status of the WLM server instance
     * 
     * @return Server instance status XML string
     * @throws InstanceNotFoundException
     * @throws MBeanException
     * @throws ReflectionException
     * @throws IOException
     * @throws NullPointerException
     */
    public String fetchStatus() 
        throws InstanceNotFoundException, 
               MBeanException,
               ReflectionException, 
               IOException,
               NullPointerException
    {
        s_logger.log(Level.FINER, "Trying to fetch the WLM status");
        
        // The result is cast to String. A non-String reply throws a ClassCastException, which is
        // raised first inside the log call.
        Object result = this.invokeWLMInstanceOperation(WLMInstanceOps.fetchStatus);
        
        s_logger.log(
            Level.FINER, 
            "WLM service status retrieved: " + WLMCommandClient.NL + (String) result);
        
        return (String) result;
    }

    /**
     * @brief Retrieve all the historical data from startDate to endDate
     * 
     * @return Historical data in json format string
     * @throws InstanceNotFoundException
     * @throws MBeanException
     * @throws ReflectionException
     * @throws IOException
     * @throws NullPointerException
     */
    public String fetchHistoricalDataJson(long startDate, long endDate)
        throws InstanceNotFoundException, 
               MBeanException,
               ReflectionException, 
               IOException,
               NullPointerException
    {
        s_logger.log(Level.FINER, "Trying to fetch the WLM Historical Metrics");
        
        // startDate and endDate are passed to the server unchecked.
        Object result = this.invokeWLMInstanceOperation(WLMInstanceOps.fetchHistoricalDataJson, startDate, endDate);
        
        s_logger.log(
            Level.FINER, 
            "Fetch of current historcial metrics: " + WLMCommandClient.NL + (String) result);
        
        return (String) result;
    }

    /**
     * @brief Retrieve the current policy set from the WLM service
     * 
     * @return Policy set document
     * @throws InstanceNotFoundException
     * @throws MBeanException
     * @throws ReflectionException
     * @throws IOException
     * @throws NullPointerException
     */
    public String fetchPolicySet()
        throws InstanceNotFoundException, 
               MBeanException,
               ReflectionException, 
               IOException,
               NullPointerException
    {
        s_logger.log(Level.FINER, "Trying to fetch the existing policy set");
        
        Object result = this.invokeWLMInstanceOperation(WLMInstanceOps.fetchPolicySet);
        
        s_logger.log(
            Level.FINER, 
            "Fetch of existing policy set was a success, existing policy set is" + WLMCommandClient.NL + (String) result);
        
        return (String) result;
    }
    
    /**
     * @brief Generate the default QoS policy-set
     * 
     * @return Generated policy-set document
     * @throws InstanceNotFoundException
     * @throws MBeanException
     * @throws ReflectionException
     * @throws IOException
     * @throws NullPointerException
     */
    public String generateDefaultPolicySet()
        throws InstanceNotFoundException, 
               MBeanException,
               ReflectionException, 
               IOException,
               NullPointerException
    {
        s_logger.log(Level.FINER, "Trying to generate a default policy set");
        
        Object result = this.invokeWLMInstanceOperation(WLMInstanceOps.genDefaultPolicySet);
        
        s_logger.log(
            Level.FINER, 
            "Generating a new policy set was a success, new policy set is" + WLMCommandClient.NL + (String) result);
        
        return (String) result;
    }
    
    /**
     * @brief Exchange versioning data with the WLM service.
     * 
     * @param clientApiMajor Major WLM API version
     * @param clientApiMinor Minor WLM API version
     * 
     * @return Value returned by the WLM service
     * @throws InstanceNotFoundException
     * @throws MBeanException
     * @throws ReflectionException
     * @throws IOException
     * @throws NullPointerException
     */
    public int exchangeAPIVersionInfo(int clientApiMajor, int clientApiMinor)
        throws InstanceNotFoundException, 
               MBeanException,
               ReflectionException, 
               IOException,
               NullPointerException
    {
        s_logger.log(Level.FINER, "Trying to exchange the API version");
        
        Object result = this.invokeWLMInstanceOperation(WLMInstanceOps.exchangeAPIVersionInfo, clientApiMajor, clientApiMinor);
        
        s_logger.log(Level.FINER, "The API version was exchanged");
        
        // Unboxing assumes an Integer reply. A null reply throws a NullPointerException, and a
        // reply of another type throws a ClassCastException.
        return ((Integer) result).intValue();
    }
}

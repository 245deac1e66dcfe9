/* STAND-IN for the QoS management server (QOSMSERVER): not the real product. Serves the WLM service MBean over JMX/RMI, with TLS when the settings ask for it. */
package oracle.wlm.server;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;
import javax.management.remote.JMXAuthenticator;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXPrincipal;
import javax.management.remote.JMXServiceURL;
import javax.management.remote.rmi.RMIConnectorServer;
import javax.management.remote.rmi.RMIJRMPServerImpl;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.rmi.ssl.SslRMIServerSocketFactory;
import javax.security.auth.Subject;

import oracle.cluster.jwccred.common.StoreException;
import oracle.cluster.jwccred.tls.OCRTrustManager;
import oracle.cluster.jwccred.tls.TLSConfiguration;
import oracle.cluster.jwccred.tls.TLSRMIClientSocketFactory;
import oracle.cluster.jwccred.users.CRSCredManager;
import oracle.cluster.jwccred.users.CredentialsCtlImpl;
import oracle.cluster.jwccred.users.UserNotFoundException;
import oracle.cluster.util.ClusterSettings;

/**
 * @brief Starts and stops the stand-in QoS server: an RMI registry on qosmserver.port holding,
 * as "jmxrmi", the stub of a JMX connector server that serves
 * "dbwlm:type=WLMService,system=&lt;cluster.name&gt;".
 */
public final class QosServer
{
    /** File name of the server's PKCS12 keystore in $ORACLE_HOME/stubdata (TLS only). */
    public static final String KEYSTORE_FILE = "qosmserver.p12";
    /** Setting holding the keystore password (also the key password). */
    public static final String KEYSTORE_PASSWORD = "tls.keystore.password";
    /** Alias of the server key in the keystore. */
    public static final String KEY_ALIAS = "qosmserver";
    /** Credentials domain of QoS Management. */
    public static final String QOS_DOMAIN = "dbwlm";

    private static final String CREDENTIAL_TYPES = "jmx.remote.rmi.server.credential.types";
    private static final Logger s_logger = Logger.getLogger(QosServer.class.getName());

    private static Registry s_registry;
    private static int s_port;
    private static JMXConnectorServer s_connector;
    private static SSLContext s_context;
    private static String s_contextKey;

    private QosServer()
    {
    }

    /**
     * @brief Starts the server from the settings of $ORACLE_HOME (cluster.name, qosmserver.port,
     * qosmserver.tls, node.name); one server per JVM.
     *
     * @return The JMX URL clients connect to
     * @throws Exception Missing settings, the port is taken, or the TLS key cannot be read
     */
    public static synchronized String start() throws Exception
    {
        if (s_connector != null)
        {
            throw new IllegalStateException("The QoS server is already running");
        }
        String cluster = required(ClusterSettings.CLUSTER_NAME);
        int port = Integer.parseInt(required(ClusterSettings.QOSMSERVER_PORT));
        boolean tls = Boolean.parseBoolean(ClusterSettings.get(ClusterSettings.QOSMSERVER_TLS, "false"));
        String node = ClusterSettings.getNodeName();
        Map<String, Object> env = new HashMap<>();
        MBeanServer mbs = MBeanServerFactory.newMBeanServer();
        Registry registry;
        TLSRMIClientSocketFactory csf = null;
        SslRMIServerSocketFactory ssf = null;

        System.setProperty("java.rmi.server.hostname", node);
        mbs.registerMBean(new WLMService(), new ObjectName(QOS_DOMAIN + ":type=WLMService,system=" + cluster));
        env.put(JMXConnectorServer.AUTHENTICATOR, new CredentialsAuthenticator());
        env.put(CREDENTIAL_TYPES, new String[] {char[][].class.getName(), char[].class.getName()});
        if (tls)
        {
            TLSConfiguration config = TLSConfiguration.getInstance();
            String[] ciphers = config.getSslEnabledCipherSuites().split(",");
            String[] protocols = config.getSslEnabledProtocols().split(",");

            ssf = new SslRMIServerSocketFactory(serverContext(), ciphers, protocols, false);
            csf = new TLSRMIClientSocketFactory(OCRTrustManager.class, ciphers, protocols);
            env.put(RMIConnectorServer.RMI_SERVER_SOCKET_FACTORY_ATTRIBUTE, ssf);
            env.put(RMIConnectorServer.RMI_CLIENT_SOCKET_FACTORY_ATTRIBUTE, csf);
            registry = LocateRegistry.createRegistry(port, csf, ssf);
        }
        else
        {
            registry = LocateRegistry.createRegistry(port);
        }
        try
        {
            RMIJRMPServerImpl server = new RMIJRMPServerImpl(0, csf, ssf, env);
            RMIConnectorServer connector = new RMIConnectorServer(new JMXServiceURL("service:jmx:rmi://"), env, server, mbs);

            connector.start();
            registry.rebind("jmxrmi", server.toStub());
            s_connector = connector;
            s_registry = registry;
            s_port = port;
        }
        catch (Exception e)
        {
            UnicastRemoteObject.unexportObject(registry, true);
            throw e;
        }
        return "service:jmx:rmi:///jndi/rmi://" + node + ":" + port + "/jmxrmi";
    }

    /**
     * @brief Stops the server, if running, and frees its port.
     */
    public static synchronized void stop()
    {
        if (s_connector != null)
        {
            try
            {
                s_connector.stop();
            }
            catch (Exception e)
            {
                s_logger.log(Level.FINE, "Stopping the connector server failed", e);
            }
            try
            {
                UnicastRemoteObject.unexportObject(s_registry, true);
            }
            catch (Exception e)
            {
                s_logger.log(Level.FINE, "Unexporting the registry failed", e);
            }
            awaitPortClosed(s_port);
            s_connector = null;
            s_registry = null;
        }
    }

    /**
     * @brief Waits, up to 5 s, until the port refuses connections: RMI closes a registry's
     * listening socket a moment after unexportObject returns.
     */
    private static void awaitPortClosed(int port)
    {
        for (int i = 0; i < 50; i++)
        {
            try (Socket socket = new Socket())
            {
                socket.connect(new InetSocketAddress("localhost", port), 200);
                Thread.sleep(100);
            }
            catch (IOException e)
            {
                return;
            }
            catch (InterruptedException e)
            {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /**
     * @brief Starts the server, prints its URL and runs until the process is ended.
     */
    public static void main(String[] args) throws InterruptedException
    {
        String url;

        try
        {
            url = start();
        }
        catch (Exception e)
        {
            System.err.println("QoS server stand-in failed to start: " + e);
            System.exit(1);
            return;
        }
        Runtime.getRuntime().addShutdownHook(new Thread(QosServer::stop));
        System.out.println("QoS server stand-in started: " + url + " (TLS "
                           + (Boolean.parseBoolean(ClusterSettings.get(ClusterSettings.QOSMSERVER_TLS, "false"))
                              ? "on" : "off") + ")");
        new CountDownLatch(1).await();
    }

    /**
     * @brief A setting that must be present.
     */
    private static String required(String key)
    {
        String value = ClusterSettings.get(key);

        if (value == null)
        {
            throw new IllegalStateException("The setting " + key + " is not set in "
                                            + ClusterSettings.getHome().resolve(ClusterSettings.SETTINGS_FILE));
        }
        return value;
    }

    /**
     * @brief The server's TLS context, keyed by the PKCS12 keystore in the data folder. The context
     * of an unchanged keystore is reused, so a restart in the same JVM makes an equal socket factory
     * and RMI connections that clients of this JVM keep open reach the new server.
     */
    private static SSLContext serverContext() throws Exception
    {
        Path file = ClusterSettings.getHome().resolve(ClusterSettings.DATA_DIR).resolve(KEYSTORE_FILE);
        String key = file.toAbsolutePath() + "|" + Files.getLastModifiedTime(file) + "|" + Files.size(file);

        if (key.equals(s_contextKey))
        {
            return s_context;
        }
        char[] password = required(KEYSTORE_PASSWORD).toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        SSLContext context = SSLContext.getInstance("TLS");

        try (InputStream in = Files.newInputStream(file))
        {
            store.load(in, password);
        }
        if (!store.isKeyEntry(KEY_ALIAS))
        {
            throw new IllegalStateException(file + " holds no key " + KEY_ALIAS);
        }
        kmf.init(store, password);
        context.init(kmf.getKeyManagers(), null, null);
        s_context = context;
        s_contextKey = key;
        return context;
    }

    /**
     * @brief Accepts the credentials {user, password} (char[][]) stored for QoS Management.
     */
    private static final class CredentialsAuthenticator implements JMXAuthenticator
    {
        @Override
        public Subject authenticate(Object credentials)
        {
            if (!(credentials instanceof char[][]) || ((char[][]) credentials).length != 2
                || ((char[][]) credentials)[0] == null || ((char[][]) credentials)[1] == null)
            {
                throw new SecurityException("Credentials must be {user, password}");
            }
            char[][] pair = (char[][]) credentials;
            String user = new String(pair[0]);
            PasswordAuthentication stored;

            try
            {
                stored = new CredentialsCtlImpl(new CRSCredManager(QOS_DOMAIN), new String[0]).getAuthentication(user);
            }
            catch (UserNotFoundException | StoreException e)
            {
                s_logger.log(Level.FINE, "Authentication of " + user + " failed", e);
                throw new SecurityException("Authentication failed for user " + user);
            }
            if (stored == null || !same(stored.getPassword(), pair[1]))
            {
                throw new SecurityException("Authentication failed for user " + user);
            }
            return new Subject(true, Set.of(new JMXPrincipal(user)), Set.of(), Set.of());
        }

        /**
         * @brief Compares two passwords in time independent of where they differ.
         */
        private static boolean same(char[] a, char[] b)
        {
            int diff = a.length ^ b.length;

            for (int i = 0; i < Math.max(a.length, b.length); i++)
            {
                diff |= (i < a.length ? a[i] : 0) ^ (i < b.length ? b[i] : 0);
            }
            return diff == 0;
        }
    }
}

/* STAND-IN for the cluster stack's TLS RMI socket factory: not the real product. Opens TLS sockets trusting through a given trust manager. */
package oracle.cluster.jwccred.tls;

import java.io.IOException;
import java.io.Serializable;
import java.net.Socket;
import java.rmi.server.RMIClientSocketFactory;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.Objects;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/**
 * @brief RMI client socket factory for TLS; travels inside RMI stubs, so it keeps the trust
 * manager class by name.
 */
public class TLSRMIClientSocketFactory implements RMIClientSocketFactory, Serializable
{
    private static final long serialVersionUID = 1L;

    private final String m_trustManagerClass;
    private final String[] m_ciphers;
    private final String[] m_protocols;
    private transient SSLSocketFactory m_factory;

    /**
     * @brief A factory trusting through a new instance of trustManagerClass.
     *
     * @param trustManagerClass A public no-arg javax.net.ssl.TrustManager class
     * @param ciphers Enabled cipher suites
     * @param protocols Enabled protocols
     */
    public TLSRMIClientSocketFactory(Class<?> trustManagerClass, String[] ciphers, String[] protocols)
    {
        m_trustManagerClass = trustManagerClass.getName();
        m_ciphers = trim(ciphers);
        m_protocols = trim(protocols);
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException
    {
        SSLSocket socket = (SSLSocket) getFactory().createSocket(host, port);

        try
        {
            socket.setEnabledCipherSuites(m_ciphers);
            socket.setEnabledProtocols(m_protocols);
            socket.startHandshake();
        }
        catch (IOException | IllegalArgumentException e)
        {
            socket.close();
            throw new IOException("TLS connection to " + host + ":" + port + " failed: " + e.getMessage(), e);
        }
        return socket;
    }

    /**
     * @brief The SSL socket factory, made on first use.
     */
    private synchronized SSLSocketFactory getFactory() throws IOException
    {
        if (m_factory == null)
        {
            try
            {
                Class<?> cls = Class.forName(m_trustManagerClass, false, TLSRMIClientSocketFactory.class.getClassLoader());

                if (!TrustManager.class.isAssignableFrom(cls))
                {
                    throw new IOException(m_trustManagerClass + " is not a trust manager");
                }
                SSLContext context = SSLContext.getInstance("TLS");

                context.init(null, new TrustManager[] {(TrustManager) cls.getDeclaredConstructor().newInstance()}, null);
                m_factory = context.getSocketFactory();
            }
            catch (ReflectiveOperationException | GeneralSecurityException | RuntimeException e)
            {
                throw new IOException("Cannot set up TLS: " + e.getMessage(), e);
            }
        }
        return m_factory;
    }

    /**
     * @brief A copy of the list with each entry trimmed.
     */
    private static String[] trim(String[] list)
    {
        return Arrays.stream(list).map(String::trim).toArray(String[]::new);
    }

    @Override
    public boolean equals(Object other)
    {
        if (!(other instanceof TLSRMIClientSocketFactory))
        {
            return false;
        }
        TLSRMIClientSocketFactory that = (TLSRMIClientSocketFactory) other;

        return m_trustManagerClass.equals(that.m_trustManagerClass)
            && Arrays.equals(m_ciphers, that.m_ciphers)
            && Arrays.equals(m_protocols, that.m_protocols);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(m_trustManagerClass, Arrays.hashCode(m_ciphers), Arrays.hashCode(m_protocols));
    }
}

/* STAND-IN for the cluster stack's trust manager: not the real product. Trusts the QoS server certificate stored in the CRS home. */
package oracle.cluster.jwccred.tls;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import oracle.cluster.util.ClusterSettings;

/**
 * @brief Trusts exactly the certificate in $ORACLE_HOME/stubdata/qosmserver.cer (PEM or DER).
 */
public class OCRTrustManager implements X509TrustManager
{
    public static final String CERTIFICATE_FILE = "qosmserver.cer";

    private final X509TrustManager m_delegate;

    /**
     * @brief Loads the stored certificate.
     *
     * @throws IllegalStateException The certificate cannot be read
     */
    public OCRTrustManager()
    {
        Path file = ClusterSettings.getHome().resolve(ClusterSettings.DATA_DIR).resolve(CERTIFICATE_FILE);

        try (InputStream in = Files.newInputStream(file))
        {
            KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            X509TrustManager delegate = null;

            store.load(null, null);
            store.setCertificateEntry("qosmserver", CertificateFactory.getInstance("X.509").generateCertificate(in));
            factory.init(store);
            for (TrustManager tm : factory.getTrustManagers())
            {
                if (tm instanceof X509TrustManager)
                {
                    delegate = (X509TrustManager) tm;
                }
            }
            if (delegate == null)
            {
                throw new GeneralSecurityException("no X.509 trust manager");
            }
            m_delegate = delegate;
        }
        catch (IOException | GeneralSecurityException e)
        {
            throw new IllegalStateException("Cannot load the trusted certificate " + file + ": " + e.getMessage(), e);
        }
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException
    {
        m_delegate.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException
    {
        m_delegate.checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers()
    {
        return m_delegate.getAcceptedIssuers();
    }
}

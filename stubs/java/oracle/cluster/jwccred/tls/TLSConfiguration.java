/* STAND-IN for the cluster stack's TLS configuration: not the real product. Reads the enabled ciphers and protocols from the settings. */
package oracle.cluster.jwccred.tls;

import java.util.Arrays;
import java.util.stream.Collectors;

import oracle.cluster.util.ClusterSettings;

/**
 * @brief The TLS cipher suites and protocols enabled on the cluster.
 */
public final class TLSConfiguration
{
    public static final String DEFAULT_PROTOCOLS = "TLSv1.3,TLSv1.2";
    public static final String DEFAULT_CIPHERS =
        "TLS_AES_128_GCM_SHA256,TLS_AES_256_GCM_SHA384,TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256";

    private static final TLSConfiguration s_instance = new TLSConfiguration();

    private TLSConfiguration()
    {
    }

    /**
     * @brief The configuration (settings are read on each getter call).
     */
    public static TLSConfiguration getInstance()
    {
        return s_instance;
    }

    /**
     * @brief Enabled cipher suites, comma-separated (setting tls.ciphers).
     */
    public String getSslEnabledCipherSuites()
    {
        return normalize(ClusterSettings.get(ClusterSettings.TLS_CIPHERS, DEFAULT_CIPHERS));
    }

    /**
     * @brief Enabled protocols, comma-separated (setting tls.protocols).
     */
    public String getSslEnabledProtocols()
    {
        return normalize(ClusterSettings.get(ClusterSettings.TLS_PROTOCOLS, DEFAULT_PROTOCOLS));
    }

    /**
     * @brief A comma-separated list without blanks or empty entries.
     */
    private static String normalize(String list)
    {
        return Arrays.stream(list.split(",")).map(String::trim).filter(s -> !s.isEmpty())
            .collect(Collectors.joining(","));
    }
}

/* STAND-IN for the QoS server's WLM service interface: not the real product. The operations the console tools call over JMX. */
package oracle.wlm.server;

/**
 * @brief Management interface of the WLM service MBean.
 */
public interface WLMServiceMBean
{
    /**
     * @brief Agrees on the API version: the lower of the client's major version and the server's.
     */
    int exchangeAPIVersionInfo(int clientApiMajor, int clientApiMinor);

    /**
     * @brief The policy set in force, as XML.
     */
    String fetchPolicySet() throws Exception;

    /**
     * @brief The system status, as XML, naming the current policy.
     */
    String fetchStatus() throws Exception;

    /**
     * @brief Makes a policy of the set current (WLMF-3008 when the set has none of that name).
     */
    void activatePolicy(String policyName) throws Exception;

    /**
     * @brief A default policy set for the databases the server knows.
     */
    String generateDefaultPolicySet() throws Exception;

    /**
     * @brief Replaces the policy set and makes one of its policies current.
     */
    void enablePolicySet(String policySet, String policyName) throws Exception;

    /**
     * @brief Metrics of [start, end) every 5 seconds as JSON (WLMF-3028 while the repository is down).
     */
    String fetchHistoricalDataJson(long startMillis, long endMillis) throws Exception;
}

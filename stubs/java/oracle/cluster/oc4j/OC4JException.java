/* STAND-IN for the cluster stack's OC4J errors: not the real library. Raised when the QoS server (OC4J) resource cannot be read. */
package oracle.cluster.oc4j;

import oracle.cluster.common.SoftwareModuleException;

/**
 * @brief The QoS server (OC4J) resource cannot be read.
 */
public class OC4JException extends SoftwareModuleException
{
    private static final long serialVersionUID = 1L;

    /**
     * @brief An error with a message.
     */
    public OC4JException(String message)
    {
        super(message);
    }

    /**
     * @brief An error with a message and its cause.
     */
    public OC4JException(String message, Throwable cause)
    {
        super(message, cause);
    }
}

/* STAND-IN for the cluster stack's software module errors: not the real library. Root of the errors of the software modules (OC4J). */
package oracle.cluster.common;

/**
 * @brief A software module of the cluster failed.
 */
public class SoftwareModuleException extends ManageableEntityException
{
    private static final long serialVersionUID = 1L;

    /**
     * @brief An error with a message.
     */
    public SoftwareModuleException(String message)
    {
        super(message);
    }

    /**
     * @brief An error with a message and its cause.
     */
    public SoftwareModuleException(String message, Throwable cause)
    {
        super(message, cause);
    }
}

/* STAND-IN for the cluster stack's cluster errors: not the real library. Raised when the cluster definition cannot be read. */
package oracle.cluster.common;

/**
 * @brief The cluster definition cannot be read.
 */
public class ClusterException extends ManageableEntityException
{
    private static final long serialVersionUID = 1L;

    /**
     * @brief An error with a message.
     */
    public ClusterException(String message)
    {
        super(message);
    }

    /**
     * @brief An error with a message and its cause.
     */
    public ClusterException(String message, Throwable cause)
    {
        super(message, cause);
    }
}

/* STAND-IN for the cluster stack's entity errors: not the real library. Root of the errors raised by the stand-in cluster entities. */
package oracle.cluster.common;

/**
 * @brief Root of the errors of the cluster entities.
 */
public class ManageableEntityException extends Exception
{
    private static final long serialVersionUID = 1L;

    /**
     * @brief An error with a message.
     */
    public ManageableEntityException(String message)
    {
        super(message);
    }

    /**
     * @brief An error with a message and its cause.
     */
    public ManageableEntityException(String message, Throwable cause)
    {
        super(message, cause);
    }
}

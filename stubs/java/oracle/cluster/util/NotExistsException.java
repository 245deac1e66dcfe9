/* STAND-IN for the cluster stack's lookup errors: not the real library. Raised when an entity asked for does not exist. */
package oracle.cluster.util;

import oracle.cluster.common.ManageableEntityException;

/**
 * @brief The entity asked for does not exist.
 */
public class NotExistsException extends ManageableEntityException
{
    private static final long serialVersionUID = 1L;

    /**
     * @brief An error with a message.
     */
    public NotExistsException(String message)
    {
        super(message);
    }

    /**
     * @brief An error with a message and its cause.
     */
    public NotExistsException(String message, Throwable cause)
    {
        super(message, cause);
    }
}

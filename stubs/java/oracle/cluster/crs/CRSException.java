/* STAND-IN for the cluster stack's CRS errors: not the real library. Raised when a CRS resource cannot be queried. */
package oracle.cluster.crs;

import oracle.cluster.common.ManageableEntityException;

/**
 * @brief A CRS resource cannot be queried.
 */
public class CRSException extends ManageableEntityException
{
    private static final long serialVersionUID = 1L;

    /**
     * @brief An error with a message.
     */
    public CRSException(String message)
    {
        super(message);
    }

    /**
     * @brief An error with a message and its cause.
     */
    public CRSException(String message, Throwable cause)
    {
        super(message, cause);
    }
}

/* STAND-IN for the cluster stack's HAS utility errors: not the real library. Raised when the CRS home or its owner cannot be checked. */
package oracle.ops.mgmt.has;

/**
 * @brief The CRS home or its owner cannot be checked.
 */
public class UtilException extends Exception
{
    private static final long serialVersionUID = 1L;

    /**
     * @brief An error with a message.
     */
    public UtilException(String message)
    {
        super(message);
    }

    /**
     * @brief An error with a message and its cause.
     */
    public UtilException(String message, Throwable cause)
    {
        super(message, cause);
    }
}

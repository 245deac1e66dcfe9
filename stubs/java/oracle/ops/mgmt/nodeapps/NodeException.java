/* STAND-IN for the cluster stack's node application errors: not the real library. Declared by the node lookups; the stand-ins never raise it. */
package oracle.ops.mgmt.nodeapps;

/**
 * @brief A node application failed.
 */
public class NodeException extends Exception
{
    private static final long serialVersionUID = 1L;

    /**
     * @brief An error with a message.
     */
    public NodeException(String message)
    {
        super(message);
    }

    /**
     * @brief An error with a message and its cause.
     */
    public NodeException(String message, Throwable cause)
    {
        super(message, cause);
    }
}

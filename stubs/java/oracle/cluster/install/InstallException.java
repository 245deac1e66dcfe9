/* STAND-IN for the cluster stack's install errors: not the real library. Raised when an install-time setting is missing. */
package oracle.cluster.install;

/**
 * @brief An install-time setting of the cluster is missing.
 */
public class InstallException extends Exception
{
    private static final long serialVersionUID = 1L;

    /**
     * @brief An error with a message.
     */
    public InstallException(String message)
    {
        super(message);
    }

    /**
     * @brief An error with a message and its cause.
     */
    public InstallException(String message, Throwable cause)
    {
        super(message, cause);
    }
}

/* STAND-IN for the cluster stack's credentials store errors: not the real library. Raised when the credentials file cannot be read or written. */
package oracle.cluster.jwccred.common;

/**
 * @brief The credentials store cannot be read or written.
 */
public class StoreException extends CredentialsManagerException
{
    private static final long serialVersionUID = 1L;

    /**
     * @brief An error with a message.
     */
    public StoreException(String message)
    {
        super(message);
    }

    /**
     * @brief An error with a message and its cause.
     */
    public StoreException(String message, Throwable cause)
    {
        super(message, cause);
    }
}

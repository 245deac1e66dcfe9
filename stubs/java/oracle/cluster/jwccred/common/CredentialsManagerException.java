/* STAND-IN for the cluster stack's credentials errors: not the real library. Root of the errors of the credentials store. */
package oracle.cluster.jwccred.common;

/**
 * @brief Root of the errors of the credentials store.
 */
public class CredentialsManagerException extends Exception
{
    private static final long serialVersionUID = 1L;

    /**
     * @brief An error with a message.
     */
    public CredentialsManagerException(String message)
    {
        super(message);
    }

    /**
     * @brief An error with a message and its cause.
     */
    public CredentialsManagerException(String message, Throwable cause)
    {
        super(message, cause);
    }
}

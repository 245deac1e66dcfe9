/* STAND-IN for the cluster stack's wallet errors: not the real library. Raised when a wallet has no such alias. */
package oracle.cluster.wallet;

/**
 * @brief The wallet has no such alias.
 */
public class CLSWAliasNotExistException extends CLSWException
{
    private static final long serialVersionUID = 1L;

    /**
     * @brief An error with a message.
     */
    public CLSWAliasNotExistException(String message)
    {
        super(message);
    }

    /**
     * @brief An error with a message and its cause.
     */
    public CLSWAliasNotExistException(String message, Throwable cause)
    {
        super(message, cause);
    }
}

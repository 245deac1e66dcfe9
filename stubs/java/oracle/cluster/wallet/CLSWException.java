/* STAND-IN for the cluster stack's wallet errors: not the real library. Raised when a wallet file is missing or cannot be used. */
package oracle.cluster.wallet;

/**
 * @brief A wallet is missing or cannot be used.
 */
public class CLSWException extends Exception
{
    private static final long serialVersionUID = 1L;

    /**
     * @brief An error with a message.
     */
    public CLSWException(String message)
    {
        super(message);
    }

    /**
     * @brief An error with a message and its cause.
     */
    public CLSWException(String message, Throwable cause)
    {
        super(message, cause);
    }
}

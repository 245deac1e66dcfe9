/* STAND-IN for the WLM validation error: not the real product. Raised when a policy-set document is not valid. */
package oracle.wlm.util;

/**
 * @brief A WLM document failed validation.
 */
public class WLMValidationException extends Exception
{
    private static final long serialVersionUID = 1L;

    /**
     * @brief An error with a message.
     */
    public WLMValidationException(String message)
    {
        super(message);
    }

    /**
     * @brief An error with a message and the underlying cause.
     */
    public WLMValidationException(String message, Throwable cause)
    {
        super(message, cause);
    }
}

/* STAND-IN for the cluster stack's OCR errors: not the real library. Raised when the OCR key file cannot be used or a key is missing. */
package oracle.ops.mgmt.rawdevice;

/**
 * @brief The OCR key file cannot be used or a key is missing.
 */
public class OCRException extends Exception
{
    private static final long serialVersionUID = 1L;

    /**
     * @brief An error with a message.
     */
    public OCRException(String message)
    {
        super(message);
    }

    /**
     * @brief An error with a message and its cause.
     */
    public OCRException(String message, Throwable cause)
    {
        super(message, cause);
    }
}

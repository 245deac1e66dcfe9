/*
 * Builds exception messages by looking up a message code in the Cat facility message bundle and
 * filling in optional parameters; every constructor except the cause-only one passes that text,
 * and any cause, to Exception.
 */
package oracle.cluster.consoleapps.common;

import oracle.cluster.consoleapps.resources.MessageBundle;

public class WLMCommandException 
    extends Exception
{
    private static final long serialVersionUID = 1L;
    
    static private String getMessage(String messageCode, Object ... params)
    {
    	return MessageBundle.getMessageBundle(MessageBundle.Facility.Cat).getErrorMessage(messageCode, params);
    }

    public WLMCommandException(String messageCode)
    {
        super(WLMCommandException.getMessage(messageCode));
    }

    public WLMCommandException(String messageCode, Object ... params)
    {
        super(WLMCommandException.getMessage(messageCode, params));
    }
    
    /**
     * A call with a code and a Throwable alone picks this overload, so the cause is never used as
     * a format parameter.
     */
    public WLMCommandException(String messageCode, Throwable cause)
    {
        super(WLMCommandException.getMessage(messageCode), cause);
    }

    public WLMCommandException(String messageCode, Throwable cause, Object ... params)
    {
        super(WLMCommandException.getMessage(messageCode, params), cause);
    }
 
    /**
     * No bundle lookup here; the message comes from the cause's toString().
     */
    public WLMCommandException(Throwable cause)
    {
        super(cause);
    }
}

package oracle.cluster.consoleapps.helpers;

import javax.xml.bind.JAXBException;

import oracle.wlm.schemas.status.WLMSystemStatus;
import oracle.wlm.util.WLMSchemaHelper;

/**
 * Helper class to parse/create WLM XML documents
 */
public final class WLMXmlDocHelper
{
    /**
     * This is a void method, not a constructor, so the default public constructor still exists.
     */
    private void WLMXmlDocHelper()
    {
        
    }
    
    /**
     * @brief Extract the current policy name from a status document
     * 
     * @param statusXml Current QoS server status.
     * @return Name of the current policy.
     * @throws JAXBException
     */
    public static String getCurrentPolicyFromStatus(String statusXml) throws JAXBException 
    {
        // Assumes the parsed object is a WLMSystemStatus; a different type throws a
        // ClassCastException.
        WLMSystemStatus status = (WLMSystemStatus) WLMSchemaHelper.toObj(WLMSchemaHelper.WLMSchemaType.STATUS, statusXml);
        
        return status.getCurPolicy();
    }
}

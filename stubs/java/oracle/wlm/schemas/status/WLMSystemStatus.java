/* STAND-IN for the QoS server's system status document: not the real product. Holds only the current policy name. */
package oracle.wlm.schemas.status;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * @brief Status of the QoS server as exchanged in XML: {@code <systemStatus><curPolicy>..</curPolicy></systemStatus>}.
 */
@XmlRootElement(name = "systemStatus")
@XmlAccessorType(XmlAccessType.FIELD)
public class WLMSystemStatus
{
    @XmlElement(name = "curPolicy")
    private String m_curPolicy;

    /**
     * @brief The name of the policy in force.
     */
    public String getCurPolicy()
    {
        return m_curPolicy;
    }

    /**
     * @brief Sets the name of the policy in force.
     */
    public void setCurPolicy(String curPolicy)
    {
        m_curPolicy = curPolicy;
    }
}

/* STAND-IN for the WLM logger: not the real product. A thin wrapper over java.util.logging. */
package oracle.wlm.util;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * @brief Logger handed to the WLM policy-set helpers.
 */
public class WLMLoggerImpl
{
    private final Logger m_logger;

    /**
     * @brief A logger of the given name.
     */
    public WLMLoggerImpl(String name)
    {
        m_logger = Logger.getLogger(name);
    }

    /**
     * @brief Logs a message at the given level.
     */
    public void log(Level level, String message)
    {
        m_logger.log(level, message);
    }
}

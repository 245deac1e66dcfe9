package oracle.cluster.consoleapps.helpers;

import java.util.logging.ConsoleHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.cluster.consoleapps.resources.MessageBundle;

/**
 * @brief Creates the loggers of the console tools. The trace level comes from the environment
 * variable QOS_TRACE_LEVEL; unset, nothing is traced, so a command's output stays its own; set,
 * the trace goes to standard error at that level.
 */
public class LoggerFactory
{
    private static final String TRACE_LEVEL_ENV = "QOS_TRACE_LEVEL";

    /**
     * Static fields initialise in textual order. s_level must come first because createHandler
     * reads it.
     */
    private static final Level s_level = readTraceLevel();
    private static final Handler s_handler = createHandler();

    private LoggerFactory()
    {
    }

    /**
     * @brief The logger of the given name, tracing at the level QOS_TRACE_LEVEL gives.
     */
    public static synchronized Logger getLogger(String name)
    {
        Logger logger = Logger.getLogger(name);

        // Without this, records would also reach the root logger's handler and could show twice on
        // standard error.
        logger.setUseParentHandlers(false);
        logger.setLevel(s_level);
        // Logger.getLogger returns the same instance for a name, so the handler is added only once
        // however often this is called.
        if (s_handler != null && logger.getHandlers().length == 0)
        {
            logger.addHandler(s_handler);
        }
        return logger;
    }

    /**
     * An invalid value is reported once, with message 1211, and turns tracing off.
     */
    private static Level readTraceLevel()
    {
        String value = System.getenv(TRACE_LEVEL_ENV);

        if (value == null || value.isEmpty())
        {
            return Level.OFF;
        }
        try
        {
            // Case and surrounding spaces are ignored: " info " gives INFO.
            String name = value.trim().toUpperCase();
            Level level = Level.parse(name);

            // Level.parse also accepts numbers: "800" parses to INFO. The name check rejects such
            // values, so only level names are valid.
            if (!level.getName().equals(name))
            {
                throw new IllegalArgumentException(value);
            }
            return level;
        }
        catch (IllegalArgumentException e)
        {
            // This is printed directly because no logger exists yet. A test expects exactly this
            // one line on standard error.
            System.err.println(MessageBundle.getMessageBundle(MessageBundle.Facility.Cat).getErrorMessage("1211", value));
            return Level.OFF;
        }
    }

    private static Handler createHandler()
    {
        if (s_level == Level.OFF)
        {
            return null;
        }
        Handler handler = new ConsoleHandler();
        handler.setLevel(s_level);
        return handler;
    }
}

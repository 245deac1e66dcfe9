package oracle.cluster.consoleapps.resources;

import java.text.MessageFormat;
import java.util.EnumMap;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * @brief Gives the messages of a facility's bundle, plain or marked as errors with the facility
 * and the message number (for example "CAT-01204: User name bob does not exist.").
 */
public class MessageBundle
{
    /**
     * @brief The facilities and their bundles.
     */
    public enum Facility
    {
        Cat("CAT", CatMsg.class);

        private final String m_prefix;
        private final Class<?> m_bundleClass;

        private Facility(String prefix, Class<?> bundleClass)
        {
            m_prefix = prefix;
            m_bundleClass = bundleClass;
        }
    }

    private static final Map<Facility, MessageBundle> s_bundles = new EnumMap<>(Facility.class);

    private final Facility m_facility;
    private final ResourceBundle m_bundle;

    private MessageBundle(Facility facility)
    {
        m_facility = facility;
        // The bundle is looked up by the fully qualified name of the facility's class.
        m_bundle = ResourceBundle.getBundle(facility.m_bundleClass.getName());
    }

    /**
     * @brief The bundle of a facility, loaded once.
     */
    public static synchronized MessageBundle getMessageBundle(Facility facility)
    {
        // synchronized because EnumMap is not thread-safe. Each facility's bundle is loaded once
        // and then reused.
        return s_bundles.computeIfAbsent(facility, MessageBundle::new);
    }

    /**
     * @brief The text of a message: the first string of its entry, formatted with the parameters.
     * Without parameters the text is given as it stands, quotes included.
     */
    public String getMessage(String key, Object... params)
    {
        // Each entry is a String array and only its first element is used. A missing key throws
        // MissingResourceException.
        String text = ((String[]) m_bundle.getObject(key))[0];

        // MessageFormat treats a single quote as an escape. Texts with parameters need doubled
        // quotes to show one; texts without them are not parsed.
        return (params == null || params.length == 0) ? text : MessageFormat.format(text, params);
    }

    /**
     * @brief The text of a message marked with its facility and number, as errors are shown.
     */
    public String getErrorMessage(String key, Object... params)
    {
        // The key must be numeric. "1211" gives "CAT-01211: ..."; a non-numeric key throws
        // NumberFormatException.
        return String.format("%s-%05d: %s", m_facility.m_prefix, Integer.parseInt(key), getMessage(key, params));
    }
}

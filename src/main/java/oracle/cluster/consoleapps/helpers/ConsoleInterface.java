package oracle.cluster.consoleapps.helpers;

/**
 * @brief Reads secrets from the user.
 */
public interface ConsoleInterface
{
    /**
     * @brief Prompts for a secret and reads it.
     *
     * @param prompt Text shown to the user
     * @return The secret, or null at the end of the input
     */
    char[] readPassword(String prompt);
}

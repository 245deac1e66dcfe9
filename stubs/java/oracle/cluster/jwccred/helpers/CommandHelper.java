/* STAND-IN for the cluster stack's command helper: not the real library. Holds the result of a command run on a node. */
package oracle.cluster.jwccred.helpers;

/**
 * @brief Helpers for commands run on the cluster's nodes.
 */
public final class CommandHelper
{
    private CommandHelper()
    {
    }

    /**
     * @brief The exit code and output of a command.
     */
    public static class CommandResult
    {
        private final int m_exitCode;
        private final String m_output;

        /**
         * @brief A result.
         */
        public CommandResult(int exitCode, String output)
        {
            m_exitCode = exitCode;
            m_output = output;
        }

        /**
         * @brief The exit code of the command.
         */
        public int getExitCode()
        {
            return m_exitCode;
        }

        /**
         * @brief The output of the command.
         */
        public String getOutput()
        {
            return m_output;
        }
    }
}

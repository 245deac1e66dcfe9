/* STAND-IN for the cluster stack's native command result: not the real library. Holds the output lines and exit code of a command. */
package oracle.ops.mgmt.nativesystem;

/**
 * @brief The result of a native command.
 */
public class NativeResult
{
    private String[] m_resultString = new String[0];
    private String[] m_outputString = new String[0];
    private int m_osErrCode;

    /**
     * @brief An empty result, filled by NativeSystem.
     */
    public NativeResult()
    {
    }

    /**
     * @brief The lines the command wrote to its standard output.
     */
    public String[] getResultString()
    {
        return m_resultString;
    }

    /**
     * @brief The lines the command wrote to its standard error.
     */
    public String[] getOutputString()
    {
        return m_outputString;
    }

    /**
     * @brief The exit code of the command; -1 when it could not run.
     */
    public int getOSErrCode()
    {
        return m_osErrCode;
    }

    void set(String[] stdout, String[] stderr, int exitCode)
    {
        m_resultString = stdout;
        m_outputString = stderr;
        m_osErrCode = exitCode;
    }
}

/*
 * Runs qosctl through QosCtlImpl.execute, prints its collected output when there is any, and exits
 * the JVM with its exit code.
 */
package oracle.cluster.consoleapps.qosctl;

/**
 * @brief Entry point of qosctl.
 */
public class QosCtl
{
    public static void main(String[] args)
    {
        QosCtlImpl qosCtl = new QosCtlImpl();

        qosCtl.execute(args);
        if (!qosCtl.m_commandOutput.isEmpty())
        {
            System.out.println(qosCtl.m_commandOutput);
        }
        System.exit(qosCtl.m_exitCode);
    }
}

/* STAND-IN for the cluster stack's credentials errors: not the real library. Says the store is out of reach because CRS is down. */
package oracle.cluster.jwccred.common;

/**
 * @brief The credentials store cannot be reached because Cluster Ready Services is not running.
 */
public class InfrastructureNotRunningException extends StoreException
{
    private static final long serialVersionUID = 1L;

    /**
     * @brief The error, with its fixed message.
     */
    public InfrastructureNotRunningException()
    {
        super("Cluster Ready Services is not running, so the credentials store cannot be reached.");
    }
}

/* STAND-IN for the cluster stack's clusterware install info: not the real library. Gives the ORACLE_BASE of the CRS home from the settings. */
package oracle.cluster.deployment;

import oracle.cluster.install.InstallException;
import oracle.cluster.util.ClusterSettings;
import oracle.ops.mgmt.cluster.Version;

/**
 * @brief Install-time facts about the clusterware.
 */
public class ClusterwareInfo
{
    /**
     * @brief The clusterware of this machine.
     */
    public ClusterwareInfo()
    {
    }

    /**
     * @brief The ORACLE_BASE of the CRS home (setting oracle.base).
     * @param version Ignored: there is one home.
     * @throws InstallException The setting is absent.
     */
    public String getCRSHomeOracleBase(Version version) throws InstallException
    {
        String base = ClusterSettings.get(ClusterSettings.ORACLE_BASE);

        if (base == null)
        {
            throw new InstallException("The ORACLE_BASE of the CRS home is not set ("
                + ClusterSettings.ORACLE_BASE + " in " + ClusterSettings.SETTINGS_FILE + ").");
        }
        return base;
    }
}

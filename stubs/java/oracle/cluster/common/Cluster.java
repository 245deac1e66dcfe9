/* STAND-IN for the cluster stack's cluster entity: not the real library. Names the cluster from the setting cluster.name. */
package oracle.cluster.common;

import oracle.cluster.util.ClusterSettings;

/**
 * @brief The cluster this node is a member of.
 */
public class Cluster
{
    Cluster()
    {
    }

    /**
     * @brief The name given to the cluster at install time (setting cluster.name).
     * @throws ClusterException The setting is absent.
     */
    public String getUserAssignedName() throws ClusterException
    {
        String name = ClusterSettings.get(ClusterSettings.CLUSTER_NAME);

        if (name == null)
        {
            throw new ClusterException("The cluster name is not set (" + ClusterSettings.CLUSTER_NAME
                + " in " + ClusterSettings.SETTINGS_FILE + ").");
        }
        return name;
    }
}

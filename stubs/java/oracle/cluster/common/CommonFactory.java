/* STAND-IN for the cluster stack's entity factory: not the real library. Hands out the cluster this machine belongs to. */
package oracle.cluster.common;

/**
 * @brief Factory of the common cluster entities.
 */
public final class CommonFactory
{
    private static final CommonFactory s_instance = new CommonFactory();

    private CommonFactory()
    {
    }

    /**
     * @brief The factory.
     */
    public static CommonFactory getInstance()
    {
        return s_instance;
    }

    /**
     * @brief The cluster this node is a member of.
     */
    public Cluster getCluster()
    {
        return new Cluster();
    }
}

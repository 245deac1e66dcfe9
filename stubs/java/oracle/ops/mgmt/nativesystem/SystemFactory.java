/* STAND-IN for the cluster stack's native system factory: not the real library. Hands out the native system of this machine. */
package oracle.ops.mgmt.nativesystem;

/**
 * @brief Factory of the native system.
 */
public class SystemFactory
{
    /**
     * @brief The factory.
     */
    public SystemFactory()
    {
    }

    /**
     * @brief The native system of this machine.
     */
    public NativeSystem CreateSystem()
    {
        return new NativeSystem();
    }
}

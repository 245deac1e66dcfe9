package oracle.cluster.consoleapps.helpers;

import java.util.Arrays;
import java.util.logging.Logger;

import oracle.cluster.deployment.ClusterwareInfo;
import oracle.cluster.install.InstallException;
import oracle.cluster.jwccred.helpers.CommandHelper.CommandResult;
import oracle.ops.mgmt.cluster.Version;
import oracle.ops.mgmt.has.Util;
import oracle.ops.mgmt.has.UtilException;
import oracle.ops.mgmt.nativesystem.DeterminePlatform;
import oracle.ops.mgmt.nativesystem.NativeResult;
import oracle.ops.mgmt.nativesystem.SystemFactory;

/**
 * Helper class for Clusterware.
 */
public class ClusterHelper
{
    private static Logger  s_logger   = LoggerFactory.getLogger(ClusterHelper.class.getName());
    private static final String OS_WINDOWS       = "WINDOWS";
    private static final int CMD_RETVAL_ERROR = -1;
    private static final int CMD_RETVAL_SUCCESS = 0;

    /**
     * @return True if hosted on a Windows platform.
     */
    public static boolean isWindows()
    {
        /* 
         * Determine if OS is Windows platform. Note this is a runtime check, so
         * this is safe to use in code that is branched for all platforms. 
         */
        return DeterminePlatform.getOSGroup().equals(OS_WINDOWS);
    }

    /**
     * Gets CRS Home for the entire Clusterware.
     * @return CRS Home.
     * @throws UtilException Cannot figure out if we are on cluster.
     */
    public static String getCrsHome() throws UtilException 
    {
        Util util = new Util();
        
        return util.getCRSHome();
    }

    /**
     * Gets the ORACLE_BASE of the CRS home.
     * @return CRS Home ORACLE_BASE.
     * @throws InstallException 
     */
    public static String getCrsHomeOracleBase() throws InstallException 
    {
        /* 
         * Default ohome obtains path for current local clusterware. Typically
         * base path is identical across all clusterworare nodes. Variances
         * should be handled by the caller if desired.
         */
        return new ClusterwareInfo().getCRSHomeOracleBase(new Version());
    }

    /**
     * @return True if emulated node (ADE), otherwise false is physical customer node.
     */
    public static boolean isEmulatedNode()
    {
        // An environment counts as emulated only when ADE_VIEW_ROOT is set and MULTI_NODE1 is not.
        // A multi-node ADE setup therefore counts as physical.
        return (System.getenv("ADE_VIEW_ROOT") != null) && (System.getenv("MULTI_NODE1") == null);
    }

    /**
     * @brief Performs a command on a node
     * @param command The command to be executed
     * @param params Parameters to the command
     * @param node Node where the command will be executed
     * @return Command result with exit code and output.
     * @throws InstallException The command cannot be executed
     * @throws UtilException The CRS home cannot be obtained
     */
    public static CommandResult runCommandOnNode (String command, String[] params, String node)
        throws InstallException, UtilException
    {        
        // A supplier is used so the string is built only when FINE is enabled.
        s_logger.fine(() -> "Attempting to perform [" + command + " " + Arrays.toString(params) +"] at node " + node);
        
        /* for ADE nodes we will remote run on same node */
        String actualNode = node;
        
        if (isEmulatedNode())
        {
            // On emulated nodes the command runs on the local HOSTNAME, whatever node was
            // requested.
            actualNode = System.getenv("HOSTNAME");
        }

        /* set oracle home */
        String oracleHome = getCrsHome();
        // Only ORACLE_HOME is passed to the remote command.
        String environmentVars[] = new String[] {"ORACLE_HOME=" + oracleHome};            
        NativeResult result = new NativeResult();

        new SystemFactory().CreateSystem().runRemoteExecCmd(
            command, 
            params, 
            environmentVars, 
            actualNode, 
            result, 
            false);
        
        // result is dereferenced here, so the null check below never sees null.
        s_logger.fine(() -> "Error code: " + result.getOSErrCode() + ", Success output: " + Arrays.toString(result.getResultString()) + ", Failure output: " + Arrays.toString(result.getOutputString()));
        
        // The default is success with empty output, for the case where the command produced
        // neither stream.
        CommandResult cmdResult = new CommandResult(CMD_RETVAL_SUCCESS, "");
        
        /* set execution result */
        if (result != null)
        {
            // Any stdout counts as success even if there is also error output or a nonzero OS
            // error code. Lines are joined with the platform separator.
            if ((result.getResultString() != null) && (result.getResultString().length > 0))
            {
                cmdResult = new CommandResult(
                    CMD_RETVAL_SUCCESS, String.join(System.lineSeparator(), result.getResultString()));
            }
            else if ((result.getOutputString() != null) && (result.getOutputString().length > 0))
            {
                // Error output gives -1 only when stdout is empty. The OS error code itself is
                // never put in the result.
                cmdResult = new CommandResult(
                    CMD_RETVAL_ERROR, String.join(System.lineSeparator(), result.getOutputString()));
            }
        }

        return cmdResult;
    }
}

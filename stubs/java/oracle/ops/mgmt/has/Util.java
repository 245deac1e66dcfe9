/* STAND-IN for the cluster stack's HAS utilities: not the real library. Finds the CRS home and checks that the caller owns it. */
package oracle.ops.mgmt.has;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * @brief Utilities about the CRS home.
 */
public class Util
{
    /**
     * @brief The utilities.
     */
    public Util()
    {
    }

    /**
     * @brief The CRS home: $ORACLE_HOME.
     * @throws UtilException ORACLE_HOME is not set.
     */
    public String getCRSHome() throws UtilException
    {
        String home = System.getenv("ORACLE_HOME");

        if (home == null || home.isEmpty())
        {
            throw new UtilException("The CRS home cannot be found: ORACLE_HOME is not set.");
        }
        return home;
    }

    /**
     * @brief Checks that the user running this is the owner of the home directory.
     * @param isUnix Ignored: the owner is read the same way everywhere; a Windows DOMAIN\ prefix is dropped.
     * @throws UtilException "PRKH-1014 : ..." when another user owns the home; another text when
     * the owner cannot be read.
     */
    public void checkOracleUser(String home, boolean isUnix) throws UtilException
    {
        String user = System.getProperty("user.name");
        String owner;

        try
        {
            owner = Files.getOwner(Paths.get(home)).getName();
        }
        catch (IOException | RuntimeException e)
        {
            throw new UtilException("Cannot read the owner of the home " + home + ": " + e.getMessage(), e);
        }
        if (!owner.substring(owner.lastIndexOf('\\') + 1).equals(user))
        {
            throw new UtilException("PRKH-1014 : Current user " + user + " is not the owner of the home "
                + home + ", owned by " + owner);
        }
    }
}

/* STAND-IN for the cluster stack's wallet library (CLSW): not the real library. Keeps each pre-12.2 wallet as an alias=secret file under $ORACLE_HOME/stubdata/wallet. */
package oracle.cluster.wallet;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.TreeSet;

import oracle.cluster.util.ClusterSettings;

/**
 * @brief Access to the cluster wallets; usable between initializeCLSW() and terminateCLSW().
 */
public class CLSW
{
    private boolean m_initialized;

    private CLSW()
    {
    }

    /**
     * @brief A wallet session, not yet initialized.
     */
    public static CLSW getInstance()
    {
        return new CLSW();
    }

    /**
     * @brief Opens the session.
     * @throws CLSWException The CRS home (ORACLE_HOME) is not known.
     */
    public void initializeCLSW() throws CLSWException
    {
        try
        {
            ClusterSettings.getHome();
        }
        catch (IllegalStateException e)
        {
            throw new CLSWException("Cannot open the wallets: " + e.getMessage(), e);
        }
        m_initialized = true;
    }

    /**
     * @brief Closes the session.
     * @throws CLSWException The session was not open.
     */
    public void terminateCLSW() throws CLSWException
    {
        checkInitialized();
        m_initialized = false;
    }

    /**
     * @brief Whether the wallet of this type and name exists.
     */
    public boolean isWalletExists(String type, String name) throws CLSWException
    {
        return Files.isRegularFile(getFile(type, name));
    }

    /**
     * @brief The aliases (users) of a wallet, sorted.
     * @throws CLSWException The wallet does not exist or cannot be read.
     */
    public List<String> getWalletUsersList(String type, String name) throws CLSWException
    {
        return new ArrayList<>(new TreeSet<>(load(type, name).stringPropertyNames()));
    }

    /**
     * @brief The secret kept under an alias.
     * @throws CLSWAliasNotExistException The wallet has no such alias.
     * @throws CLSWException The wallet does not exist or cannot be read.
     */
    public String getSecret(String type, String name, String alias) throws CLSWException
    {
        String secret = alias == null ? null : load(type, name).getProperty(alias);

        if (secret == null)
        {
            throw new CLSWAliasNotExistException("The wallet " + describe(type, name) + " has no alias " + alias + ".");
        }
        return secret;
    }

    /**
     * @brief Deletes a wallet.
     * @param user Ignored by the stand-in.
     * @throws CLSWException The wallet does not exist or cannot be deleted.
     */
    public void deleteWallet(String type, String name, String user) throws CLSWException
    {
        Path file = getFile(type, name);

        try
        {
            if (!Files.deleteIfExists(file))
            {
                throw new CLSWException("The wallet " + describe(type, name) + " does not exist.");
            }
        }
        catch (IOException e)
        {
            throw new CLSWException("Cannot delete the wallet " + describe(type, name) + ": " + e.getMessage(), e);
        }
    }

    /**
     * @brief The alias=secret pairs of an existing wallet.
     */
    Properties load(String type, String name) throws CLSWException
    {
        Path file = getFile(type, name);

        if (!Files.isRegularFile(file))
        {
            throw new CLSWException("The wallet " + describe(type, name) + " does not exist.");
        }
        try
        {
            return ClusterSettings.loadFile(file);
        }
        catch (IOException e)
        {
            throw new CLSWException("Cannot read the wallet " + describe(type, name) + ": " + e.getMessage(), e);
        }
    }

    /**
     * @brief The file of a wallet: stubdata/wallet/<type>[_<name>].properties.
     */
    Path getFile(String type, String name) throws CLSWException
    {
        checkInitialized();
        try
        {
            return ClusterSettings.getDataFile("wallet/" + type
                + (name == null || name.isEmpty() ? "" : "_" + name) + ".properties");
        }
        catch (IOException e)
        {
            throw new CLSWException("Cannot locate the wallet " + describe(type, name) + ": " + e.getMessage(), e);
        }
    }

    private void checkInitialized() throws CLSWException
    {
        if (!m_initialized)
        {
            throw new CLSWException("The wallet session is not initialized.");
        }
    }

    private static String describe(String type, String name)
    {
        return name == null || name.isEmpty() ? type : type + "/" + name;
    }
}

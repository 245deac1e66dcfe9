/* STAND-IN for the cluster stack's CRS credentials manager: not the real library. Keeps a domain's user=password pairs in a mode-600 file under $ORACLE_HOME/stubdata. */
package oracle.cluster.jwccred.users;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Properties;

import oracle.cluster.jwccred.common.StoreException;
import oracle.cluster.util.ClusterSettings;

/**
 * @brief The credentials store of one domain: the file stubdata/credentials-<domain>.properties.
 */
public class CRSCredManager
{
    private final String m_domain;

    /**
     * @brief The store of a domain (e.g. "dbwlm").
     */
    public CRSCredManager(String domain)
    {
        m_domain = domain;
    }

    /**
     * @brief The file of the store.
     */
    Path getFile() throws StoreException
    {
        try
        {
            return ClusterSettings.getDataFile("credentials-" + m_domain + ".properties");
        }
        catch (IOException e)
        {
            throw new StoreException("Cannot locate the credentials store of " + m_domain + ": " + e.getMessage(), e);
        }
    }

    /**
     * @brief The user=password pairs; an absent file is an empty store.
     */
    Properties load() throws StoreException
    {
        Path file = getFile();

        try
        {
            return ClusterSettings.loadFile(file);
        }
        catch (IOException e)
        {
            throw new StoreException("Cannot read the credentials store " + file + ": " + e.getMessage(), e);
        }
    }

    /**
     * @brief Replaces the store with these pairs, through a mode-600 temporary file moved in place.
     */
    void save(Properties users) throws StoreException
    {
        Path file = getFile();

        try
        {
            Path tmp = FileSystems.getDefault().supportedFileAttributeViews().contains("posix")
                ? Files.createTempFile(file.getParent(), "credentials", ".tmp",
                    PosixFilePermissions.asFileAttribute(PosixFilePermissions.fromString("rw-------")))
                : Files.createTempFile(file.getParent(), "credentials", ".tmp");

            try (OutputStream out = Files.newOutputStream(tmp))
            {
                users.store(out, "Credentials of the domain " + m_domain);
            }
            Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        }
        catch (IOException e)
        {
            throw new StoreException("Cannot write the credentials store " + file + ": " + e.getMessage(), e);
        }
    }
}

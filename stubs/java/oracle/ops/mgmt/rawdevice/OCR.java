/* STAND-IN for the cluster stack's OCR (Oracle Cluster Registry) access: not the real library. Keeps the registry keys in $ORACLE_HOME/stubdata/ocr.properties. */
package oracle.ops.mgmt.rawdevice;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import oracle.cluster.util.ClusterSettings;
import oracle.ops.mgmt.cluster.Version;

/**
 * @brief A session on the cluster registry; the key file is read afresh on every call.
 */
public class OCR
{
    private boolean m_destroyed;

    private OCR()
    {
    }

    /**
     * @brief Opens a session.
     * @param context Ignored.
     * @param version Ignored.
     * @throws OCRException The key file cannot be located.
     */
    public static OCR init(int context, Version version) throws OCRException
    {
        OCR ocr = new OCR();

        ocr.getFile();
        return ocr;
    }

    /**
     * @brief Whether the key exists.
     */
    public boolean keyExists(String key) throws OCRException
    {
        return load().containsKey(key);
    }

    /**
     * @brief The value of a key.
     * @throws OCRException The key does not exist.
     */
    public String getKeyValue(String key) throws OCRException
    {
        String value = load().getProperty(key);

        if (value == null)
        {
            throw new OCRException("The registry key " + key + " does not exist.");
        }
        return value;
    }

    /**
     * @brief Deletes a key and, when recursive, the keys below it (key + ".").
     * @throws OCRException Nothing was deleted, or the key file cannot be written.
     */
    public void deleteKey(String key, boolean recursive) throws OCRException
    {
        Properties keys = load();
        boolean deleted = keys.remove(key) != null;

        if (recursive)
        {
            deleted |= keys.keySet().removeIf(k -> ((String) k).startsWith(key + "."));
        }
        if (!deleted)
        {
            throw new OCRException("The registry key " + key + " does not exist.");
        }
        try (OutputStream out = Files.newOutputStream(getFile()))
        {
            keys.store(out, "Stand-in cluster registry");
        }
        catch (IOException e)
        {
            throw new OCRException("Cannot write the registry: " + e.getMessage(), e);
        }
    }

    /**
     * @brief Closes the session.
     * @throws OCRException The session was already closed.
     */
    public void destroy() throws OCRException
    {
        checkOpen();
        m_destroyed = true;
    }

    /**
     * @brief All keys; an absent file is an empty registry.
     */
    Properties load() throws OCRException
    {
        try
        {
            return ClusterSettings.loadFile(getFile());
        }
        catch (IOException e)
        {
            throw new OCRException("Cannot read the registry: " + e.getMessage(), e);
        }
    }

    /**
     * @brief The key file, while the session is open.
     */
    Path getFile() throws OCRException
    {
        checkOpen();
        try
        {
            return ClusterSettings.getDataFile("ocr.properties");
        }
        catch (IOException | IllegalStateException e)
        {
            throw new OCRException("Cannot locate the registry: " + e.getMessage(), e);
        }
    }

    private void checkOpen() throws OCRException
    {
        if (m_destroyed)
        {
            throw new OCRException("The registry session is closed.");
        }
    }
}

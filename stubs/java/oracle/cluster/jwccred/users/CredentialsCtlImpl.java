/* STAND-IN for the cluster stack's credentials control: not the real library. Works on the file of a CRSCredManager. */
package oracle.cluster.jwccred.users;

import java.net.PasswordAuthentication;
import java.util.Arrays;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import oracle.cluster.jwccred.common.StoreException;

/**
 * @brief The credentials control of a store, guarding its required administrator users.
 */
public class CredentialsCtlImpl implements CredentialsControl
{
    private final CRSCredManager m_store;
    private final String[] m_adminUsers;

    /**
     * @brief Control of a store whose admin users cannot be removed.
     */
    public CredentialsCtlImpl(CRSCredManager store, String[] adminUsers)
    {
        m_store = store;
        m_adminUsers = adminUsers == null ? new String[0] : adminUsers.clone();
    }

    @Override
    public PasswordAuthentication getAuthentication(String user) throws UserNotFoundException, StoreException
    {
        String password = user == null ? null : m_store.load().getProperty(user);

        if (password == null)
        {
            throw new UserNotFoundException(user);
        }
        return new PasswordAuthentication(user, password.toCharArray());
    }

    @Override
    public void addCredential(PasswordAuthentication credential) throws UserAlreadyExistsException, StoreException
    {
        check(credential);
        Properties users = m_store.load();

        if (users.containsKey(credential.getUserName()))
        {
            throw new UserAlreadyExistsException(credential.getUserName());
        }
        users.setProperty(credential.getUserName(), new String(credential.getPassword()));
        m_store.save(users);
    }

    @Override
    public void updateCredential(PasswordAuthentication credential) throws UserNotFoundException, StoreException
    {
        check(credential);
        Properties users = m_store.load();

        if (!users.containsKey(credential.getUserName()))
        {
            throw new UserNotFoundException(credential.getUserName());
        }
        users.setProperty(credential.getUserName(), new String(credential.getPassword()));
        m_store.save(users);
    }

    @Override
    public void removeCredential(String user)
        throws RequiredUserRemovalFailedException, UserNotFoundException, StoreException
    {
        if (Arrays.asList(m_adminUsers).contains(user))
        {
            throw new RequiredUserRemovalFailedException(user);
        }
        Properties users = m_store.load();

        if (user == null || users.remove(user) == null)
        {
            throw new UserNotFoundException(user);
        }
        m_store.save(users);
    }

    @Override
    public Set<String> getUsers() throws StoreException
    {
        return new TreeSet<>(m_store.load().stringPropertyNames());
    }

    @Override
    public boolean existsCredentialFor(String user) throws StoreException
    {
        return user != null && m_store.load().containsKey(user);
    }

    /**
     * @brief Refuses an empty user name or password.
     */
    private static void check(PasswordAuthentication credential)
    {
        if (credential == null || credential.getUserName() == null || credential.getUserName().isEmpty())
        {
            throw new IllegalArgumentException("The user name is empty.");
        }
        if (credential.getPassword().length == 0)
        {
            throw new IllegalArgumentException("The password of " + credential.getUserName() + " is empty.");
        }
    }
}

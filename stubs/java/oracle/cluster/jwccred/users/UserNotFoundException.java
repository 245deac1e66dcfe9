/* STAND-IN for the cluster stack's credentials errors: not the real library. Raised when a user has no credentials in the store. */
package oracle.cluster.jwccred.users;

import oracle.cluster.jwccred.common.CredentialsManagerException;

/**
 * @brief Raised when a user has no credentials in the store.
 */
public class UserNotFoundException extends CredentialsManagerException
{
    private static final long serialVersionUID = 1L;

    private final String m_userName;

    /**
     * @brief The error for one user.
     */
    public UserNotFoundException(String userName)
    {
        super("The user " + userName + " has no credentials in the store.");
        m_userName = userName;
    }

    /**
     * @brief The user the error is about.
     */
    public String getUserName()
    {
        return m_userName;
    }
}

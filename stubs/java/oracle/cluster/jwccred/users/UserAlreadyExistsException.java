/* STAND-IN for the cluster stack's credentials errors: not the real library. Raised when a user to add already has credentials. */
package oracle.cluster.jwccred.users;

import oracle.cluster.jwccred.common.CredentialsManagerException;

/**
 * @brief Raised when a user to add already has credentials.
 */
public class UserAlreadyExistsException extends CredentialsManagerException
{
    private static final long serialVersionUID = 1L;

    private final String m_userName;

    /**
     * @brief The error for one user.
     */
    public UserAlreadyExistsException(String userName)
    {
        super("The user " + userName + " already has credentials in the store.");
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

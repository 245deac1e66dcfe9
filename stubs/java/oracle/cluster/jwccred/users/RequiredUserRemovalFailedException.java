/* STAND-IN for the cluster stack's credentials errors: not the real library. Raised when an administrator user required by the cluster is to be removed. */
package oracle.cluster.jwccred.users;

import oracle.cluster.jwccred.common.CredentialsManagerException;

/**
 * @brief Raised when an administrator user required by the cluster is to be removed.
 */
public class RequiredUserRemovalFailedException extends CredentialsManagerException
{
    private static final long serialVersionUID = 1L;

    private final String m_userName;

    /**
     * @brief The error for one user.
     */
    public RequiredUserRemovalFailedException(String userName)
    {
        super("The user " + userName + " is required and cannot be removed.");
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

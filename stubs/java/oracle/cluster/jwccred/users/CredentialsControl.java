/* STAND-IN for the cluster stack's credentials control: not the real library. The operations on a credentials store. */
package oracle.cluster.jwccred.users;

import java.net.PasswordAuthentication;
import java.util.Set;

import oracle.cluster.jwccred.common.StoreException;

/**
 * @brief Reads and changes the credentials of a store.
 */
public interface CredentialsControl
{
    /**
     * @brief The name and password of a user.
     */
    PasswordAuthentication getAuthentication(String user) throws UserNotFoundException, StoreException;

    /**
     * @brief Adds a new user; IllegalArgumentException for an empty name or password.
     */
    void addCredential(PasswordAuthentication credential) throws UserAlreadyExistsException, StoreException;

    /**
     * @brief Changes the password of a user; IllegalArgumentException for an empty password.
     */
    void updateCredential(PasswordAuthentication credential) throws UserNotFoundException, StoreException;

    /**
     * @brief Removes a user other than the required administrators.
     */
    void removeCredential(String user)
        throws RequiredUserRemovalFailedException, UserNotFoundException, StoreException;

    /**
     * @brief The users of the store, sorted.
     */
    Set<String> getUsers() throws StoreException;

    /**
     * @brief Whether the store holds the user.
     */
    boolean existsCredentialFor(String user) throws StoreException;
}

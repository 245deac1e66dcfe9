/*
 * Drives qosctl's user commands through Qosctl.run, feeding prompt answers in order. Each test
 * checks m_commandOutput, m_exitCode and the store, which it reads directly through m_store. Every
 * test starts from TestHome.reset(). Tests acting as the admin first seed qosadmin and jwcadmin
 * with known passwords through TestHome.addUser, bypassing qosctl. Arguments are the acting user,
 * the option, then its operand. Where the admin password is asked, it is the first answer,
 * followed by a new password twice.
 */
package oracle.cluster.consoleapps.qosctl;

import static oracle.cluster.consoleapps.qosctl.Qosctl.answers;
import static oracle.cluster.consoleapps.qosctl.Qosctl.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.nio.file.Files;
import java.nio.file.attribute.UserPrincipal;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import oracle.cluster.consoleapps.TestHome;
import oracle.cluster.jwccred.users.CredentialsControl;

/**
 * The user jobs of qosctl: -install, -setpasswd, -adduser, -remuser, -listusers.
 */
class QosCtlUsersTest
{
    private final CredentialsControl m_store = TestHome.credentials();

    @BeforeEach
    void setUp() throws Exception
    {
        TestHome.reset();
    }

    private String password(String user) throws Exception
    {
        return new String(m_store.getAuthentication(user).getPassword());
    }

    @Test
    void installCreatesTheUsersOnceWithRandomPasswords() throws Exception
    {
        // No answers are given, so -install must complete without prompting.
        QosCtlImpl install = run(answers(), "-install");
        assertEquals("QoS Management users generated correctly.", install.m_commandOutput);
        assertEquals(0, install.m_exitCode);
        assertEquals(Set.of("jwcadmin", "qosadmin"), m_store.getUsers());
        String qosadmin = password("qosadmin");
        assertEquals(16, qosadmin.length());
        // Passwords are 16 characters and differ between users.
        assertFalse(qosadmin.equals(password("jwcadmin")));

        // A second -install succeeds and leaves qosadmin's password unchanged, so existing users
        // are not regenerated.
        assertEquals(0, run(answers(), "-install").m_exitCode);
        assertEquals(qosadmin, password("qosadmin"));
    }

    @Test
    void onlyTheHomeOwnerMayInstallOrChangeUsers() throws Exception
    {
        // Skipped unless running as root, since only root may hand the home to another user.
        assumeTrue("root".equals(System.getProperty("user.name")), "changing the home's owner needs root");
        UserPrincipal owner = Files.getOwner(TestHome.HOME);
        // After this the running user no longer owns the home.
        Files.setOwner(TestHome.HOME, TestHome.HOME.getFileSystem().getUserPrincipalLookupService().lookupPrincipalByName("nobody"));
        try
        {
            QosCtlImpl install = run(answers(), "-install");
            assertEquals("CAT-01123: The current user is not authorized to execute the command line option -install.",
                         install.m_commandOutput);
            assertEquals(1, install.m_exitCode);
            assertTrue(run(answers("pw", "pw"), "qosadmin", "-setpasswd", "qosadmin").m_commandOutput.startsWith("CAT-01123"));
        }
        finally
        {
            // Restores the owner even when an assertion fails, since the home is shared by all
            // tests.
            Files.setOwner(TestHome.HOME, owner);
        }
    }

    @Test
    void ownerSetsQosadminPasswordWithoutTheAdminPassword() throws Exception
    {
        run(answers(), "-install");
        // Only two answers, the new password and its repeat: the owner is not asked for the admin
        // password here.
        QosCtlImpl set = run(answers("admin1", "admin1"), "qosadmin", "-setpasswd", "qosadmin");
        assertEquals("User qosadmin modified successfully.", set.m_commandOutput);
        assertEquals(0, set.m_exitCode);
        assertEquals("admin1", password("qosadmin"));
    }

    @Test
    void adminAddsListsUpdatesAndRemovesUsers() throws Exception
    {
        TestHome.addUser("qosadmin", "admin1");
        TestHome.addUser("jwcadmin", "jwc1");

        // Answers are the admin password, then the new password twice.
        assertEquals("User bob added successfully.", run(answers("admin1", "bob1", "bob1"), "qosadmin", "-adduser", "bob").m_commandOutput);
        assertEquals("bob1", password("bob"));

        QosCtlImpl list = run(answers("admin1"), "qosadmin", "-listusers");
        // Each name is followed by NEW_LINE_SEP, in alphabetical order; the trailing empty string
        // makes the join end with a separator, e.g. bob, sep, jwcadmin, sep, qosadmin, sep.
        assertEquals(String.join(QosCtlBase.NEW_LINE_SEP, "bob", "jwcadmin", "qosadmin", ""), list.m_commandOutput);
        assertEquals(0, list.m_exitCode);

        assertEquals("User bob modified successfully.", run(answers("admin1", "bob2", "bob2"), "qosadmin", "-setpasswd", "bob").m_commandOutput);
        assertEquals("bob2", password("bob"));

        assertEquals("User bob removed successfully.", run(answers("admin1"), "qosadmin", "-remuser", "bob").m_commandOutput);
        assertFalse(m_store.existsCredentialFor("bob"));
    }

    @Test
    void userCommandErrors() throws Exception
    {
        TestHome.addUser("qosadmin", "admin1");
        TestHome.addUser("jwcadmin", "jwc1");

        // Each row holds the expected output, acting user, admin password and option, then
        // optionally a target user and two new-password answers.
        String[][] cases = {
            {"CAT-01100: Invalid user nobody", "nobody", "admin1", "-listusers"},
            {"CAT-01101: Invalid authentication for user qosadmin", "qosadmin", "wrong", "-listusers"},
            {"Passwords do not match.", "qosadmin", "admin1", "-adduser", "bob", "a", "b"},
            {"CAT-01002: Invalid input arguments for the command line option -adduser", "qosadmin", "admin1", "-adduser", "bob", "", ""},
            {"CAT-01102: User jwcadmin already exists.", "qosadmin", "admin1", "-adduser", "jwcadmin", "x", "x"},
            {"CAT-01103: User bob does not exist.", "qosadmin", "admin1", "-setpasswd", "bob", "x", "x"},
            {"CAT-01103: User bob does not exist.", "qosadmin", "admin1", "-remuser", "bob"},
            {"CAT-01104: Operation not permitted; jwcadmin is a required user.", "qosadmin", "admin1", "-remuser", "jwcadmin"},
        };
        for (String[] c : cases)
        {
            // Rows longer than 4 carry a target user in c[4]; the -remuser bob row gives args
            // {qosadmin, -remuser, bob}.
            String[] args = c.length > 4 ? new String[] {c[1], c[3], c[4]} : new String[] {c[1], c[3]};
            // Rows longer than 5 add their two answers, so the row with a and b gives input
            // {admin1, a, b}; other rows answer with the admin password alone.
            String[] input = new String[c.length > 5 ? 3 : 1];
            input[0] = c[2];
            if (c.length > 5)
            {
                input[1] = c[5];
                input[2] = c[6];
            }
            QosCtlImpl qosCtl = run(input, args);
            assertEquals(c[0], qosCtl.m_commandOutput);
            assertEquals(1, qosCtl.m_exitCode);
        }
        // After all eight failures the store is unchanged: no user was added or removed, and
        // jwcadmin kept its password.
        assertEquals(Set.of("jwcadmin", "qosadmin"), m_store.getUsers());
        assertEquals("jwc1", password("jwcadmin"));
    }

    @Test
    void endOfInputCountsAsAFailedPrompt() throws Exception
    {
        TestHome.addUser("qosadmin", "admin1");
        // With no answers the console yields null, which counts as a failed authentication rather
        // than an exception.
        assertEquals("CAT-01101: Invalid authentication for user qosadmin", run(answers(), "qosadmin", "-listusers").m_commandOutput);
        // admin1 is used up by authentication, so the password prompts meet end of input and the
        // passwords count as not matching.
        assertEquals("Passwords do not match.", run(answers("admin1"), "qosadmin", "-adduser", "bob").m_commandOutput);
        assertEquals("Passwords do not match.", run(answers("new1"), "qosadmin", "-setpasswd", "qosadmin").m_commandOutput);
        // The failed runs left qosadmin's password unchanged and did not create bob.
        assertEquals("admin1", password("qosadmin"));
        assertFalse(m_store.existsCredentialFor("bob"));
    }
}

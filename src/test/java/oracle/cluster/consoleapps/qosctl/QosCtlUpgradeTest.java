/*
 * Checks qosctl -upgrade against an old home whose crs.properties gives a version. Before each
 * run, setUp writes a wallet properties file with three users, and upgradeFrom writes an OCR
 * properties file. The test then reads back the credential store, the wallet and the OCR file.
 * Each upgrade goes through Qosctl.run with no prompt answers, so the command must finish without
 * reading input. The cases cover a home before 12.2, a home from 12.2, two jazn state values, and
 * a home with no version file.
 */
package oracle.cluster.consoleapps.qosctl;

import static oracle.cluster.consoleapps.qosctl.Qosctl.answers;
import static oracle.cluster.consoleapps.qosctl.Qosctl.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import oracle.cluster.consoleapps.TestHome;
import oracle.cluster.jwccred.users.CredentialsControl;

/**
 * qosctl -upgrade from an older home: the pre-12.2 wallet's users move to the credential store.
 */
class QosCtlUpgradeTest
{
    private static final Path WALLET = TestHome.HOME.resolve("stubdata/wallet/APPQOSADMIN.properties");
    private static final Path OCR = TestHome.HOME.resolve("stubdata/ocr.properties");
    private static final Path OLD_HOME = TestHome.HOME.resolve("oldhome");

    /**
     * The store the command writes into; users and passwords are checked here directly rather than
     * through qosctl output.
     */
    private final CredentialsControl m_store = TestHome.credentials();

    @BeforeEach
    void setUp() throws Exception
    {
        // The wallet and old home are written after the reset, so every test starts from the same
        // three-user wallet.
        TestHome.reset();
        Files.createDirectories(WALLET.getParent());
        // Of these three users, test 58 expects alice and qosadmin to be carried over but not
        // oc4jadmin.
        Files.writeString(WALLET, "oc4jadmin=oc4j1\nqosadmin=admin1\nalice=alice1\n");
        Files.createDirectories(OLD_HOME);
    }

    /**
     * Sets the old home's version and an OCR file with both JAZNFILE keys plus the unrelated
     * SYSTEM.OTHER, then runs -upgrade with no answers.
     */
    private QosCtlImpl upgradeFrom(String version, String jaznState) throws Exception
    {
        Files.writeString(OLD_HOME.resolve("crs.properties"), "version=" + version + "\n");
        Files.writeString(OCR, "SYSTEM.JAZNFILE=x\nSYSTEM.JAZNFILE.STATE=" + jaznState + "\nSYSTEM.OTHER=y\n");
        return run(answers(), "-upgrade", OLD_HOME.toString());
    }

    private String password(String user) throws Exception
    {
        return new String(m_store.getAuthentication(user).getPassword());
    }

    @Test
    void pre122WalletUsersMoveToTheStore() throws Exception
    {
        QosCtlImpl upgrade = upgradeFrom("12.1.0.2.0", "3");
        assertEquals("QoS Management users generated correctly.", upgrade.m_commandOutput);
        assertEquals(0, upgrade.m_exitCode);
        // jwcadmin appears although the wallet never held it, and oc4jadmin is dropped.
        assertEquals(Set.of("alice", "jwcadmin", "qosadmin"), m_store.getUsers());
        assertEquals("alice1", password("alice"));
        assertEquals("admin1", password("qosadmin"));
        assertFalse(Files.exists(WALLET));
        // Keeps only non-comment lines of the OCR file and joins them; just SYSTEM.OTHER=y may
        // remain, so both JAZNFILE keys must be gone.
        assertEquals("SYSTEM.OTHER=y", Files.readAllLines(OCR).stream().filter(l -> !l.startsWith("#")).reduce("", String::concat));
    }

    @Test
    void qosadminGetsARandomPasswordUnlessTheJaznFileWasCreated() throws Exception
    {
        // With state 2 instead of 3, qosadmin does not keep the wallet's admin1 but gets a
        // 16-character password, while alice still keeps alice1.
        assertEquals(0, upgradeFrom("11.2.0.4.0", "2").m_exitCode);
        assertEquals("alice1", password("alice"));
        assertEquals(16, password("qosadmin").length());
    }

    @Test
    void from122OrLaterOnlyTheTwoUsersAreEnsured() throws Exception
    {
        // From 12.2.0.1.0 the wallet users are not read, and the wallet and the OCR state are left
        // as they were.
        assertEquals(0, upgradeFrom("12.2.0.1.0", "1").m_exitCode);
        assertEquals(Set.of("jwcadmin", "qosadmin"), m_store.getUsers());
        assertTrue(Files.exists(WALLET));
        assertTrue(Files.readString(OCR).contains("SYSTEM.JAZNFILE.STATE=1"));
    }

    @Test
    void aHomeWithoutVersionFails() throws Exception
    {
        // nohome is never created, so no version can be read; the command reports CAT-01121, exits
        // 1 and leaves the wallet in place.
        QosCtlImpl upgrade = run(answers(), "-upgrade", TestHome.HOME.resolve("nohome").toString());
        assertTrue(upgrade.m_commandOutput.startsWith("CAT-01121: unexpected error generating QoS Management users:"));
        assertEquals(1, upgrade.m_exitCode);
        assertTrue(Files.exists(WALLET));
    }
}

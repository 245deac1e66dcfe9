/*
 * Checks qosctl's argument handling in-process through Qosctl.run, which returns the QosCtlImpl.
 * Each test reads m_exitCode and m_commandOutput, which QosCtl.main would print and exit with. No
 * home is reset and no server is started here, so each case is expected to end in usage text or an
 * argument error.
 */
package oracle.cluster.consoleapps.qosctl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * Usage and argument checks of qosctl, through QosCtlImpl.execute as the main runs it.
 */
class QosCtlArgsTest
{
    private static QosCtlImpl run(String... args)
    {
        // The empty array gives no prepared answers to prompts.
        return Qosctl.run(new String[0], args);
    }

    @Test
    void helpPrintsUsageAndSucceeds()
    {
        QosCtlImpl qosCtl = run("-help");
        assertEquals(0, qosCtl.m_exitCode);
        // Help exits 0, and its usage text includes the date format of -gethistory.
        assertTrue(qosCtl.m_commandOutput.startsWith("Usage: qosctl [<qos_admin_user> <command>] | -help"));
        assertTrue(qosCtl.m_commandOutput.contains("--start_date 'YYYY-MM-DD HH:mm'"));
    }

    @Test
    void invalidCommandsPrintErrorAndUsage()
    {
        QosCtlImpl bogus = run("-bogus");
        assertEquals(1, bogus.m_exitCode);
        // The error line and the usage are separated by QosCtlBase.NEW_LINE_SEP.
        assertTrue(bogus.m_commandOutput.startsWith("CAT-01000: Invalid command line option -bogus" + QosCtlBase.NEW_LINE_SEP + "Usage: qosctl"));

        QosCtlImpl none = run();
        assertEquals(1, none.m_exitCode);
        // With no arguments the option named in the error is empty.
        assertTrue(none.m_commandOutput.startsWith("CAT-01000: Invalid command line option " + QosCtlBase.NEW_LINE_SEP + "Usage: qosctl"));

        QosCtlImpl unknownCommand = run("qosadmin", "-bogus");
        // An unknown command after the user name gets the same error as an unknown first option.
        assertTrue(unknownCommand.m_commandOutput.startsWith("CAT-01000: Invalid command line option -bogus"));
    }

    @Test
    void wrongArgumentCountPrintsErrorAndUsage()
    {
        // Each case has one word too many or one too few for its option, for example an extra word
        // after -listusers or -adduser without its name.
        for (String[] args : new String[][] { {"qosadmin", "-listusers", "extra"}, {"-help", "x"}, {"-install", "x"},
                                              {"-upgrade"}, {"qosadmin", "-adduser"}, {"qosadmin", "-startjmx", "x"} })
        {
            QosCtlImpl qosCtl = run(args);
            assertEquals(1, qosCtl.m_exitCode);
            assertTrue(qosCtl.m_commandOutput.startsWith("CAT-01001: Incorrect number of arguments for the command line option "),
                       qosCtl.m_commandOutput);
        }
    }

    @Test
    void gethistoryOptionErrors()
    {
        // An unknown --option is reported before the other checks.
        assertTrue(run("qosadmin", "-gethistory", "--foo", "x", "--start_date", "d", "--end_date", "d").m_commandOutput
                   .startsWith("CAT-01005: The [--foo] is not a valid argument for the command-line option -gethistory."));
        // Only --output_dir is named as missing, even though the date and the time come as
        // separate words.
        assertTrue(run("qosadmin", "-gethistory", "--start_date", "2026-01-01", "10:00", "--end_date", "2026-01-01", "11:00").m_commandOutput
                   .startsWith("CAT-01006: The [--output_dir] are required arguments for the command-line option -gethistory."));
        // A bare word where an --option is expected is reported as an option lacking its value.
        assertTrue(run("qosadmin", "-gethistory", "x", "--start_date", "s", "--end_date", "e", "--output_dir", "o").m_commandOutput
                   .startsWith("CAT-01007: Values for [x] are required for the command-line option -gethistory."));
        // A non-numeric --minutes value is rejected.
        assertTrue(run("qosadmin", "-gethistory", "--start_date", "s", "--end_date", "e", "--output_dir", "o", "--minutes", "ten")
                   .m_commandOutput.startsWith("CAT-01010: The --minutes argument must have a valid whole number"));
        // --output_dir followed by another option, and --minutes at the end with no value, count
        // as a wrong number of arguments.
        QosCtlImpl noValue = run("qosadmin", "-gethistory", "--start_date", "s", "--end_date", "e", "--output_dir", "--minutes");
        assertTrue(noValue.m_commandOutput.startsWith("CAT-01001: Incorrect number of arguments for the command line option -gethistory"));
        assertEquals(1, noValue.m_exitCode);
    }
}

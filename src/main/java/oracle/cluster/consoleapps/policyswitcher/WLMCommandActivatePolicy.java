package oracle.cluster.consoleapps.policyswitcher;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.MalformedObjectNameException;
import javax.management.ReflectionException;

import oracle.cluster.common.ClusterException;
import oracle.cluster.common.ManageableEntityException;
import oracle.cluster.consoleapps.common.WLMCommandClient;
import oracle.cluster.consoleapps.common.WLMCommandException;
import oracle.cluster.consoleapps.helpers.LoggerFactory;
import oracle.cluster.consoleapps.resources.MessageBundle;
import oracle.cluster.wallet.CLSWException;
import oracle.ops.mgmt.nodeapps.NodeException;

/**
 * Command-line entry point and API for activating a named policy; exit code 0 means success or
 * help shown, and 1 means any error.
 */
public class WLMCommandActivatePolicy {

    /* Exit codes */
    private static final int EXIT_CODE_SUCCESS = 0;
    private static final int EXIT_CODE_ERROR = 1;
    private static final String WLM_POLNOTFOUD = "WLMF-3008";
    private static final String REGEXP_RMI_ERRORS = "\\[.*\\] ";
    /* Command line args */
    private static final String ARG_USER = "-user";
    private static final String ARG_POLICY = "-policy";

    /* Logger */
    private static Logger s_logger = LoggerFactory.getLogger(WLMCommandActivatePolicy.class.getName());

    /**
     * Launcher of the capability within the command line.
     *
     * @param cmdArgs the command-line arguments
     */
    public static void main(String[] cmdArgs) {
        // Exit code starts as an error and is only set to success on a completed branch, so any
        // exception path exits 1.
        int exitCode = EXIT_CODE_ERROR;
        s_logger.log(Level.INFO, "main input: " + Arrays.toString(cmdArgs));

        try {
            // parse the command line parameters
            ParsedArgs parsedArgs = parseCommandLine(cmdArgs);

            // A usage error prints both the specific error and the help text (1200), yet still
            // exits 1.
            if (parsedArgs.usageError) {
                //print the error message and the HELP text
                System.out.println(parsedArgs.errorMessage);
                System.out.println(getMsgBdl().getMessage("1200"));

            } else if (parsedArgs.help) {
                //print only the HELP text
                System.out.println(getMsgBdl().getMessage("1200"));
                exitCode = EXIT_CODE_SUCCESS;

            } else {
                // activate policy
                activate(parsedArgs.user, parsedArgs.policy);
                exitCode = EXIT_CODE_SUCCESS;
            }
        } catch (WLMCommandException e) {
            // log the error message as SEVERE
            s_logger.log(Level.SEVERE, e.getMessage(), e);
            // print error message to the console
            printExceptionMessages(e);
        } catch (Exception e) {
            // log the error message as SEVERE
            s_logger.log(Level.SEVERE, e.getMessage(), e);
            // print the unexpected error message to the console
            System.out.println(getMsgBdl().getErrorMessage("1003", e.getMessage()));
            // unexpected errors, try to be more verbose in the message
            printExceptionMessages(e);
        }

        // exit
        s_logger.log(Level.INFO, "main output: " + exitCode);
        // System.exit ends the JVM, so main must not be called from inside a longer-running
        // process.
        System.exit(exitCode);
    }

    /**
     * Activate a policy in the cluster (wrapper)
     *
     * @param userName        user name
     * @param policyName      policy name
     *
     * @throws WLMCommandException if anything goes wrong
     */
    public static void activatePolicy(String userName, String policyName)
            throws WLMCommandException {
        s_logger.log(Level.FINE, "The user " + userName +
                     " is trying to activate the policy " + policyName);
        try {
            // The wrapper converts every checked exception from activate into WLMCommandException,
            // with 1003 used for anything unexpected.
            activate(userName, policyName);
        } catch (WLMCommandException e) {
            s_logger.log(Level.SEVERE, e.getMessage(), e);
            throw new WLMCommandException(e);
        } catch (Exception e) {
            s_logger.log(Level.SEVERE, e.getMessage(), e);
            throw new WLMCommandException("1003", e);
        }

        s_logger.log(Level.FINE, "The policy was activated");
    }

    /**
     * Activate a policy in the cluster
     *
     * @param userName        user name
     * @param policyName      policy name
     *
     * @throws WLMCommandException if the policy is not found or the activation fails
     */
    public static void activate(String userName, String policyName)
            throws WLMCommandException, MalformedObjectNameException,
            NullPointerException, ClusterException, ReflectionException, CLSWException, IOException, ManageableEntityException, NodeException, InstanceNotFoundException {
        WLMCommandClient client = null;
        try {
            // connect to the WLM Container
            client = new WLMCommandClient(userName);
            // The version handshake must complete before activatePolicy can be called.
            client.exchangeAPIVersionInfo(1, 1);

            // activate the policy
            client.activatePolicy(policyName);
        } catch (MBeanException e) {
            s_logger.log(Level.SEVERE,
                         e.getMessage(), e);
            // The policy-not-found code may be wrapped at any depth, so the whole cause chain is
            // walked; a match reports error 1206 naming the policy.
            for (Throwable innerException = e.getCause();
                 innerException != null;
                 innerException = innerException.getCause()) {
                // check by error code
                String message = innerException.getMessage();
                if (message != null && message.contains(WLM_POLNOTFOUD)) {
                    throw new WLMCommandException("1206", policyName);
                }
            }
            // The message is the underlying cause's, or the exception's own when it has none.
            Throwable cause = e.getCause() != null ? e.getCause() : e;
            throw new WLMCommandException("1003", cause, cause.getMessage());
        } finally {
            if (client != null) {
                client.disconnect();
            }
        }
    }

    /**
     * Parse result: exactly one of usageError, help, or a filled user/policy pair applies.
     */
    private static class ParsedArgs {
        boolean usageError;
        String errorMessage;
        boolean help;
        String user;
        String policy;
    }

    /**
     * Only 0, 1 or 4 arguments are accepted; 0 means help, and any other count is usage error
     * 1201.
     */
    private static ParsedArgs parseCommandLine(String[] cmdArgs) {
        ParsedArgs parsedArgs = new ParsedArgs();

        // args: <arguments>
        if (cmdArgs.length == 0) {
            parsedArgs.help = true;

        } else if (cmdArgs.length == 1) {
            // A lone -user or -policy is missing its value (1201); any other single token is
            // reported as unknown (1202).
            if (cmdArgs[0].equals("-h") || cmdArgs[0].equals("-help")) {
                parsedArgs.help = true;

            } else if (cmdArgs[0].equals(ARG_USER) || cmdArgs[0].equals(ARG_POLICY)) {
                parsedArgs.usageError = true;
                parsedArgs.errorMessage = getMsgBdl().getErrorMessage(
                    "1201");

            } else {
                parsedArgs.usageError = true;
                parsedArgs.errorMessage = getMsgBdl().getErrorMessage(
                    "1202", cmdArgs[0]);
            }

        } else if (cmdArgs.length == 4) {
            // to keep it flexible, we don't care in which order the user specifies the arguments
            if (cmdArgs[0].equals(ARG_USER) && cmdArgs[2].equals(ARG_POLICY)) {
                parsedArgs.user = cmdArgs[1];
                parsedArgs.policy = cmdArgs[3];

            } else if (cmdArgs[0].equals(ARG_POLICY) && cmdArgs[2].equals(ARG_USER)) {
                parsedArgs.policy = cmdArgs[1];
                parsedArgs.user = cmdArgs[3];

            } else if ((cmdArgs[0].equals(ARG_USER) && cmdArgs[1].equals(ARG_POLICY))
                    || (cmdArgs[0].equals(ARG_POLICY) && cmdArgs[1].equals(ARG_USER))) {
                parsedArgs.usageError = true;
                parsedArgs.errorMessage = getMsgBdl().getErrorMessage(
                    "1201");

            } else if (!cmdArgs[0].equals(ARG_USER) && !cmdArgs[0].equals(ARG_POLICY)) {
                parsedArgs.usageError = true;
                parsedArgs.errorMessage = getMsgBdl().getErrorMessage(
                    "1202", cmdArgs[0]);

            } else if (!cmdArgs[2].equals(ARG_USER) && !cmdArgs[2].equals(ARG_POLICY)) {
                parsedArgs.usageError = true;
                parsedArgs.errorMessage = getMsgBdl().getErrorMessage(
                    "1202", cmdArgs[2]);

            } else {
                // Reached when, for example, "-user a -user b" repeats the same flag, so 1201 is
                // reported.
                parsedArgs.usageError = true;
                parsedArgs.errorMessage = getMsgBdl().getErrorMessage(
                    "1201");
            }

        } else {
            parsedArgs.usageError = true;
            parsedArgs.errorMessage = getMsgBdl().getErrorMessage(
                "1201");
        }

        return parsedArgs;
    }

    /**
     * Print the exception stack to the console without repeating nested errors
     * The RMI prefix is removed from each message and MBeanException messages are skipped
     *
     * @param e     the original exception
     */
    private static void printExceptionMessages(Exception e) {
        // collect all the messages and remove the RMI prefix matching the regex
        // use a HashSet to remove duplicates
        Set<String> messages = new HashSet<String>();
        // The whole cause chain is collected; a HashSet drops repeated messages but does not keep
        // their order.
        for (Throwable t = e; t != null; t = t.getCause()) {
            // strip the RMI prefix from the message
            String message = t.getMessage() == null ? null : t.getMessage().replaceFirst(REGEXP_RMI_ERRORS, "");
            String exceptionName = t.getClass().getCanonicalName();

            // the current Throwable is not an MBeanException, add it
            if (message != null && !MBeanException.class.getCanonicalName().equals(exceptionName)) {
                messages.add(message);
            }
        }

        for(String message : messages) {
            System.out.println(message);
        }
    }

    /**
     * Get the message bundle for Errors and Information keys.
     *
     * @return the message bundle for Errors and Information keys
     *
     */
    private static MessageBundle getMsgBdl() {
        return MessageBundle.getMessageBundle(MessageBundle.Facility.Cat);
    }
}

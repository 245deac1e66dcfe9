package oracle.cluster.consoleapps.qosctl;

import java.net.PasswordAuthentication;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import oracle.cluster.consoleapps.common.WLMCommandException;
import oracle.cluster.consoleapps.jmxswitcher.WLMCommandJMXSwitcher;
import oracle.cluster.consoleapps.policyseteditor.WLMCommandUpdatePolicySet;
import oracle.cluster.consoleapps.policyswitcher.WLMCommandActivatePolicy;
import oracle.cluster.consoleapps.watcher.WLMCommandWatcher;
import oracle.cluster.jwccred.common.CredentialsManagerException;
import oracle.cluster.jwccred.common.InfrastructureNotRunningException;
import oracle.cluster.jwccred.common.StoreException;
import oracle.cluster.jwccred.users.CRSCredManager;
import oracle.cluster.jwccred.users.CredentialsControl;
import oracle.cluster.jwccred.users.CredentialsCtlImpl;
import oracle.cluster.jwccred.users.RequiredUserRemovalFailedException;
import oracle.cluster.jwccred.users.UserAlreadyExistsException;
import oracle.cluster.jwccred.users.UserNotFoundException;
import oracle.cluster.wallet.CLSW;
import oracle.cluster.wallet.CLSWAliasNotExistException;
import oracle.cluster.wallet.CLSWException;
import oracle.ops.mgmt.cluster.Version;
import oracle.ops.mgmt.has.Util;
import oracle.ops.mgmt.has.UtilException;
import oracle.ops.mgmt.nativesystem.SystemFactory;
import oracle.ops.mgmt.rawdevice.OCR;
import oracle.ops.mgmt.rawdevice.OCRException;

public class QosCtlImpl extends QosCtlBase {

    // Constants
    private static final String PRKH_1014 = "PRKH-1014";
    private static final String PASSWD_ALGORITHM = "SHA1PRNG";
    private static final int PASSWORD_LENGTH = 16;
    private static final char[] PUNCTUATION_CHARS = {'!', '"', '#', '$', '%', '&', '\'', '(', ')', '*', '+', '-', '.', '/', ':', ';', '<', '=', '>', '?', '@', '[', '\\', ']', '^', '_', '`', '{', '|', '}', '~'};

    // Local instance variables
    CredentialsControl m_credentialsControl;

    /**
     * Instantiate (if needed) and return the credentials control class for QOS users.
     *
     * @return The credentials control for QOS users.
     */
    private CredentialsControl getCredentialsControl() {
        // The control is built lazily once and reused for the life of this object, with JWC_ADMIN
        // passed as the admin user.
        if (m_credentialsControl == null) {
            CRSCredManager crsCredManager = new CRSCredManager(QOS_JWC_INSTANCE);
            String[] adminUsers = {JWC_ADMIN};
            m_credentialsControl = new CredentialsCtlImpl(crsCredManager, adminUsers);
        }

        return m_credentialsControl;
    }

    /**
     * Assign the message for {@code CredentialsManagerException} and subclasses to {@link QosCtlBase#m_commandOutput}.
     *
     * @param cme The exception to generate the message from
     */
    private void createErrorMessage(CredentialsManagerException cme) {
        // Subclasses are tested before the generic fallback, so each known exception type gets its
        // own message and user name.
        if (cme instanceof InfrastructureNotRunningException) {
            m_commandOutput = m_messageBundle.getErrorMessage("1004");
        } else if (cme instanceof UserAlreadyExistsException) {
            String userName = ((UserAlreadyExistsException)cme).getUserName();
            m_commandOutput = m_messageBundle.getErrorMessage("1102", userName);
        } else if (cme instanceof UserNotFoundException) {
            String userName = ((UserNotFoundException)cme).getUserName();
            m_commandOutput = m_messageBundle.getErrorMessage("1103", userName);
        } else if (cme instanceof RequiredUserRemovalFailedException) {
            String userName = ((RequiredUserRemovalFailedException)cme).getUserName();
            m_commandOutput = m_messageBundle.getErrorMessage("1104", userName);
        } else {
            // This is the fallback for any other credentials failure, and it includes the full
            // exception messages.
            m_commandOutput = m_messageBundle.getErrorMessage("1003", getExceptionMessages(cme));
        }
    }

    /**
     * If it's a CRSD down issue, return an {@code InfrastructureNotRunningException}, otherwise,
     * return a {@code StoreException}.
     */
    private StoreException triageCLSWException(CLSWException cswe) {
        StoreException toThrow;

        if (isCrsdDownIssue(cswe)) {
            toThrow = new InfrastructureNotRunningException();
        } else {
            toThrow = new StoreException(cswe.getLocalizedMessage(), cswe);
        }

        return toThrow;
    }

    /**
     * If it's a CRSD down issue, return an {@code InfrastructureNotRunningException}, otherwise,
     * return a {@code StoreException}.
     */
    private StoreException triageOCRException(OCRException ocre) {
        StoreException toThrow;

        if (isCrsdDownIssue(ocre)) {
            toThrow = new InfrastructureNotRunningException();
        } else {
            toThrow = new StoreException(ocre.getLocalizedMessage(), ocre);
        }

        return toThrow;
    }

    /**
     * Implements the {@code add} command.  Prompt the user for the QOS user's password at the command line.
     */
    private void addUser(String userName) {
        char[] password = new char[0];
        char[] confirm = new char[0];

        try {
            // Prompt the user for password...
            password = getConsole().readPassword(m_messageBundle.getMessage("1108"));
            confirm = getConsole().readPassword(m_messageBundle.getMessage("1109"));

            // A null from readPassword, for example at end of input, is treated the same as a
            // mismatch: nothing is stored and message 1105 is shown.
            if (password != null && confirm != null && Arrays.equals(password, confirm)) {
                // The passwords match, so proceed to attempt an 'add'.
                Arrays.fill(confirm, ' ');

                getCredentialsControl().addCredential(new PasswordAuthentication(userName, password));

                Arrays.fill(password, ' ');
                m_exitCode = EXIT_CODE_OK;
                m_commandOutput = m_messageBundle.getMessage("1111", userName);
            } else {
                // The passwords do not match, no credentials will be stored.
                m_commandOutput = m_messageBundle.getMessage("1105");
            }
        } catch (CredentialsManagerException cme) {
            createErrorMessage(cme);
        } catch (IllegalArgumentException iae) {
            m_commandOutput = m_messageBundle.getErrorMessage("1002", m_commandOption.getOption());
        } finally {
            // This covers exception paths too. The arrays start out empty, and a prompt that
            // returns null at the end of input leaves nothing to fill.
            if (password != null) Arrays.fill(password, ' ');
            if (confirm != null) Arrays.fill(confirm, ' ');
        }
    }

    /**
     * Implements the {@code update} command.
     * Prompt the user for the password which will be stored in the QOS user's credentials.
     */
    private void updateUser(String userName) {
        char[] password = new char[0];
        char[] confirm = new char[0];

        try {
            // Prompt the user for password...
            password = getConsole().readPassword(m_messageBundle.getMessage("1108"));
            confirm = getConsole().readPassword(m_messageBundle.getMessage("1109"));

            // A null from either prompt counts as a mismatch, and the existing credential is left
            // unchanged.
            if (password != null && confirm != null && Arrays.equals(password, confirm)) {
                // The passwords match, so proceed to attempt an 'update'.
                Arrays.fill(confirm, ' ');

                getCredentialsControl().updateCredential(new PasswordAuthentication(userName, password));

                Arrays.fill(password, ' ');
                m_exitCode = EXIT_CODE_OK;
                m_commandOutput = m_messageBundle.getMessage("1112", userName);
            } else {
                // The passwords do not match, no credentials will be stored.
                m_commandOutput = m_messageBundle.getMessage("1105");
            }
        } catch (CredentialsManagerException cme) {
            createErrorMessage(cme);
        } catch (IllegalArgumentException iae) {
            m_commandOutput = m_messageBundle.getErrorMessage("1002", m_commandOption.getOption());
        } finally {
            // This blanks both arrays on every path, including when updateCredential throws.
            if (password != null) Arrays.fill(password, ' ');
            if (confirm != null) Arrays.fill(confirm, ' ');
        }
    }

    /**
     * Implements the {@code remove} command.
     */
    private void removeUser(String userName) {
        try {
            CredentialsControl credControl = getCredentialsControl();
            credControl.removeCredential(userName);
            m_exitCode = EXIT_CODE_OK;
            m_commandOutput = m_messageBundle.getMessage("1113", userName);
        } catch (CredentialsManagerException cme) {
            createErrorMessage(cme);
        } catch (IllegalArgumentException iae) {
            m_commandOutput = m_messageBundle.getErrorMessage("1002", m_commandOption.getOption());
        }
    }

    /**
     * Implements the {@code list} command.
     */
    private void printUsers() {
        try {
            // Iterate and get the users...
            StringBuffer userBuffer = new StringBuffer("");
            Set<String> userSet = getCredentialsControl().getUsers();

            // Add each user...
            if (userSet != null) {
                for (String user : userSet) {
                    userBuffer.append(user + NEW_LINE_SEP);
                }
            }
            
            // Success...
            m_exitCode = EXIT_CODE_OK;
            m_commandOutput = userBuffer.toString();
        } catch (CredentialsManagerException cme) {
            createErrorMessage(cme);
        }
    }

    /**
     * Generate a random password and return it as a character array.
     * Allocate a character array with {@link QosCtlImpl#PASSWORD_LENGTH} positions.  Construct
     * three sets of characters, the first A-Z / a-z, the second 0 - 9, and the third the set
     * of punctuation characters from the ASCII character set: {@link QosCtlImpl#PUNCTUATION_CHARS}.
     * Construct the password by randomly selecting characters from the character sets selected at
     * random.
     *
     * @return a character array with a random mix of upper and lower case alphabet characters, digits,
     *         and familiar punctuation.
     * @throws Exception if there is a problem constructing the password
     */
    private char[] generateRandomPassword() throws Exception {

        char[] password = new char[PASSWORD_LENGTH];
        char[][] charSets = new char[3][];
        int passwordIndex = 0;
        int charSetIndex = 0;
        int charIndex;

        // Construct the character set for the alphabet (A-Z and a-z) characters.
        charSets[0] = new char[52];
        // Lowercase letters are filled first and then uppercase, using the same running index, so
        // that together they fill the 52 slots of set 0.
        for (charIndex = 97; charIndex <= 122; charIndex++) {
            charSets[charSetIndex][passwordIndex++] = (char) charIndex;
        }
        for (charIndex = 65; charIndex <= 90; charIndex++) {
            charSets[charSetIndex][passwordIndex++] = (char) charIndex;
        }

        // Construct the character set for the numeric (0-9) characters.
        charSetIndex = 1;
        passwordIndex = 0;
        charSets[charSetIndex] = new char[10];
        for (charIndex = 48; charIndex <= 57; charIndex++) {
            charSets[charSetIndex][passwordIndex++] = (char) charIndex;
        }

        // Construct the character set for the punctuation characters.
        charSetIndex = 2;
        passwordIndex = 0;
        charSets[charSetIndex] = new char[PUNCTUATION_CHARS.length];

        for (charIndex = 0; charIndex < PUNCTUATION_CHARS.length; charIndex++) {
            charSets[charSetIndex][passwordIndex++] = PUNCTUATION_CHARS[charIndex];
        }

        int encodeIndex;
        passwordIndex = 0;
        // getInstance throws if this algorithm is not provided by the platform. That exception
        // reaches install and upgrade through their catch of Exception and produces message 1121.
        SecureRandom crypt = SecureRandom.getInstance(PASSWD_ALGORITHM);

        // Generate the specified random password length.
        while (passwordIndex < PASSWORD_LENGTH) {
            // Get a random index into the available character sets, and then
            // a random character from the selected character set.  Assign
            // the selected character to the password.
            encodeIndex = crypt.nextInt(charSets.length);
            password[passwordIndex++] = charSets[encodeIndex][crypt.nextInt(charSets[encodeIndex].length)];
        }

        return password;
    }

    /**
     * Verify that the {@code jwcadmin} and {@code qosadmin} credentials exist, and that there is
     * no problem locating those credentials.  @throws UserNotFoundException if either the jwcadmin or
     * qosadmin user credentials do not exist.
     */
    private void verifyQosUsers() throws UserNotFoundException, StoreException {
        CredentialsControl credControl = getCredentialsControl();
        // Each lookup throws UserNotFoundException if that credential is missing, so a successful
        // return means both exist.
        credControl.getAuthentication(JWC_ADMIN);
        credControl.getAuthentication(QOS_ADMIN);
    }

    /**
     * Implements the {@code install} command.  The {@code install} will generate random passwords
     * and store them in the {@code jwcadmin} and {@code qosadmin} credentials if they do not already exist.
     */
    private void install() {
        try {

            // Validate the caller is the CRS home owner
            if (!isCallerCrsHomeOwner()) {
                return;
            }

            CredentialsControl credControl = getCredentialsControl();

            // Existing credentials are never overwritten, so running install again keeps the
            // current passwords.
            if (!credControl.existsCredentialFor(JWC_ADMIN)) {
                credControl.addCredential(new PasswordAuthentication(JWC_ADMIN, generateRandomPassword()));
            }

            if (!credControl.existsCredentialFor(QOS_ADMIN)) { 
                credControl.addCredential(new PasswordAuthentication(QOS_ADMIN, generateRandomPassword()));
            }
            
            verifyQosUsers();
            m_commandOutput = m_messageBundle.getMessage("1120");
            m_exitCode = EXIT_CODE_OK;

        } catch (CredentialsManagerException cme) {
            createErrorMessage(cme);
        } catch (Exception e) {
            m_commandOutput = m_messageBundle.getErrorMessage("1121", getExceptionMessages(e));
        }
    }

    /**
     * Returns the user names in the QOS wallet.
     */
    private Set<String> getUsersFromWallet(CLSW wallet) throws StoreException {
        HashSet<String> userNames = new HashSet<String>();

        try {
            // Get the list of users...
            List<String> userNamesList = wallet.getWalletUsersList(QOS_WALLET_TYPE, QOS_WALLET_NAME);
            // A null list from the wallet gives an empty set.
            if (userNamesList != null) {
                userNames = new HashSet<String>(userNamesList);
            }
        } catch (CLSWException cswe) {
            throw triageCLSWException(cswe);
        }

        return userNames;
    }

    /**
     * Look up the given user name in the QOS wallet and return the credentials
     * populated from the wallet alias and secret.
     */
    private PasswordAuthentication getUserFromWallet(CLSW wallet, String userName)
            throws UserNotFoundException, StoreException {
        PasswordAuthentication authentication = null;
        String secret = null;

        try {
            // Get the secret...
            secret = wallet.getSecret(QOS_WALLET_TYPE, QOS_WALLET_NAME, userName);
            // A null secret would throw NullPointerException here. Only a missing alias is mapped
            // to UserNotFoundException.
            authentication = new PasswordAuthentication(userName, secret.toCharArray());
        } catch (CLSWAliasNotExistException canee) {
            throw new UserNotFoundException(userName);
        } catch (CLSWException cswe) {
            throw triageCLSWException(cswe);
        }

        return authentication;
    }

    /**
     * Implements the {@code upgrade} command.  Before attempting the upgrade, isCallerCrsHomeOwner is checked.
     * 
     * <p>
     * If this is an upgrade from earlier than 12.2 release, migrate the users from QOS wallet to new
     * Credentials store.  If the JAZN file has not been created, the {@code qosadmin} credential is replaced
     * with a random password.
     *
     * Once migrated, the QOS wallet is deleted.  The {@code jwcadmin} and {@code qosadmin} credentials are
     * created if they are missing.  The credentials are verified.
     * 
     * <p>
     * Regardless of the release being upgraded from, the {@code jwcadmin} and {@code qosadmin} credentials are 
     * created if they are not already existing.  The credentials are verified.
     */
    private void upgrade(String oracleHome) {
        CLSW qosWallet = null;
        OCR ocr = null;
        boolean isPre122;

        try {

            // Validate the caller is the CRS home owner
            if (!isCallerCrsHomeOwner()) {
                return;
            }

            CredentialsControl credControl = getCredentialsControl();
            qosWallet = initCLSW();

            boolean walletExists = qosWallet.isWalletExists(QOS_WALLET_TYPE, QOS_WALLET_NAME);

            // Migration from pre-12.2 qos housekeeping
            ocr = OCR.init(7, new Version());
            isPre122 = Version.isPre122(Version.getVersion(oracleHome));

            // Users are migrated only when the home is earlier than 12.2 and the old wallet
            // exists. Later steps key off the same pair of conditions.
            if(isPre122 && walletExists) {
                // Identify all the users in the wallet...
                Set<String> walletUsers = getUsersFromWallet(qosWallet);

                for(String walletUser : walletUsers) {
                    // This account is deliberately not carried into the new credentials store.
                    if (QOS_OC4J_ADMIN.equals(walletUser)) {
                        continue;
                    }

                    // A user that is already in the new store is overwritten with the secret held
                    // in the wallet.
                    if(credControl.existsCredentialFor(walletUser)) {
                        credControl.updateCredential(getUserFromWallet(qosWallet, walletUser));
                    } else {
                        credControl.addCredential(getUserFromWallet(qosWallet, walletUser));
                    }
                }

                // If the qosadmin credential exists and the jazn file is not created
                // then replace it with a randomly generated password.
                if(credControl.existsCredentialFor(QOS_ADMIN)) {
                    boolean isJaznFileCreated = false;

                    if(ocr.keyExists(JAZNFILE_STATUS_KEY)) {
                        String value = ocr.getKeyValue(JAZNFILE_STATUS_KEY);
                        if(value != null) {
                            // Only the lowest bit of the stored state is checked. For example, 3
                            // counts as created and 2 does not. A value that is not numeric throws
                            // NumberFormatException, which is reported as message 1121.
                            int nJaznState = Integer.parseInt(value);
                            isJaznFileCreated = (1 == (nJaznState & 1));
                        }
                    }

                    if(!isJaznFileCreated) {
                        // This runs after the migration loop on purpose, so a qosadmin secret
                        // taken from the wallet is replaced when the state bit is not set.
                        credControl.updateCredential(new PasswordAuthentication(QOS_ADMIN, generateRandomPassword()));
                    }
                }
            }

            // Ensure both users exist...
            if (!credControl.existsCredentialFor(JWC_ADMIN)) {
                credControl.addCredential(new PasswordAuthentication(JWC_ADMIN, generateRandomPassword()));
            }
            if (!credControl.existsCredentialFor(QOS_ADMIN)) {
                credControl.addCredential(new PasswordAuthentication(QOS_ADMIN, generateRandomPassword()));
            }

            // The wallet and the old key are deleted only after every credential has been written.
            // A failure earlier leaves the wallet in place so the upgrade can be run again.
            if(isPre122 && walletExists) {
                qosWallet.deleteWallet(QOS_WALLET_TYPE, QOS_WALLET_NAME, EMPTY_STRING);
                if(ocr.keyExists(JAZNFILE_KEY)) {
                    ocr.deleteKey(JAZNFILE_KEY, true);
                }
            }

            verifyQosUsers();
            m_commandOutput = m_messageBundle.getMessage("1120");
            m_exitCode = EXIT_CODE_OK;

        } catch (CredentialsManagerException cme) {
            createErrorMessage(cme);
        } catch (CLSWException cswe) {
            createErrorMessage(triageCLSWException(cswe));
        } catch (OCRException ocre) {
            createErrorMessage(triageOCRException(ocre));
        } catch (Exception e) {
            m_commandOutput = m_messageBundle.getErrorMessage("1121", getExceptionMessages(e));
        } finally {
           try {
               // Cleanup errors replace any message set earlier in this command, but m_exitCode is
               // not changed.
               finalizeCLSW(qosWallet);
           } catch(CLSWException e) {
               createErrorMessage(triageCLSWException(e));
           }

            try {
                destroyOCR(ocr);
            } catch(OCRException e) {
                createErrorMessage(triageOCRException(e));
            }
        }
    }

    /**
     * Implements {@code actpol} command.
     */
    private void activatePolicy(String clusterName, String policyName) {
        try {
            WLMCommandActivatePolicy.activatePolicy(clusterName, policyName);
            m_exitCode = EXIT_CODE_OK;
        } catch(WLMCommandException e) {
            // Only the cause's messages are reported; the wrapper exception's own text is dropped.
            m_commandOutput = getExceptionMessages(e.getCause());
        }
    }

    /**
     * Implements {@code updatepolset} command.
     */
    private void updatePolicySet(String policySetName) {
        try {
            WLMCommandUpdatePolicySet.updatePolicySet(policySetName);
            m_exitCode = EXIT_CODE_OK;
        } catch(WLMCommandException e) {
            m_commandOutput = getExceptionMessages(e.getCause());
        }
    }

    /**
     * Implements {@code startjmx} command.
     */
    private void startJMX() {
        try {
            WLMCommandJMXSwitcher.start();
            m_exitCode = EXIT_CODE_OK;
        } catch (WLMCommandException e) {
            m_commandOutput = getExceptionMessages(e.getCause());
        }
    }

    /**
     * Implements {@code stopjmx} command.
     */
    private void stopJMX() {
        try {
            WLMCommandJMXSwitcher.stop();
            m_exitCode = EXIT_CODE_OK;
        } catch (WLMCommandException e) {
            m_commandOutput = getExceptionMessages(e.getCause());
        }
    }
    
    /**
     * This method will validate non user command's arguments
     * 
     * @param cmdArgs
     * @param allowedCommandOptions
     * @return the resultng map of command's options and values
     */
    private Map<String, String> evalueWatcherArgs(String[] cmdArgs, List<String> allowedCommandOptions){

        String currentOption;
        // Arguments from index 2 onward are the option/value tokens; index 0 names the partner and
        // index 1 is the command itself, so neither is parsed as an option.
        List<String> cmdOptionsAndValues = Arrays.asList(Arrays.copyOfRange(cmdArgs, 2, cmdArgs.length));
        List<String> historicalMetricsCmdOptions = new ArrayList<String>();
        List<String> unexpectedCmdOptions = null;
        List<String> prefixedCmdsWithNoAction = null;
        List<String> cmdValues = new ArrayList<String>();

        // populate list of prefixed options
        cmdOptionsAndValues.stream().filter(p -> p.startsWith(WatcherHistMetricsOptions.getPrefix())).forEach(historicalMetricsCmdOptions::add);
        
        // validate prefixed command options
        prefixedCmdsWithNoAction = historicalMetricsCmdOptions.stream().filter(s -> !allowedCommandOptions.contains(s)).collect(Collectors.toList());
        if (prefixedCmdsWithNoAction.size() > 0) {
             // Invalid prefixed command options
             m_commandOutput = m_messageBundle.getErrorMessage("1005", prefixedCmdsWithNoAction.toString(), CommandOption.WATCHER_HIS_MET.getOption());
             // An empty map is the failure signal; validateCommandArgs treats an empty result as a
             // bad argument count.
             return new HashMap<String, String>();
        }

        // validate the unexpected command options
        // Every allowed option except the minimum-interval option must appear on the command line;
        // missing any of them rejects the whole command with message 1006.
        unexpectedCmdOptions = allowedCommandOptions.stream().filter(s -> (!historicalMetricsCmdOptions.contains(s) && !WatcherHistMetricsOptions.MIN_INT.getOption().equals(s))).collect(Collectors.toList());
        if (unexpectedCmdOptions.size() > 0) {
            // Unexpected command options
            m_commandOutput = m_messageBundle.getErrorMessage("1006", unexpectedCmdOptions.toString(), CommandOption.WATCHER_HIS_MET.getOption());
            return new HashMap<String, String>();
        } 
        
        // create a map for all command options and values
        Map<String, String> cmdOptionAndValueMap = new HashMap<String, String>();
        currentOption = "";
        // set the options/values map
        for (String currentArg : cmdOptionsAndValues) {
            if (allowedCommandOptions.contains(currentArg)) {
                currentOption = currentArg;
                cmdOptionAndValueMap.put(currentOption, "");
            } else if (!currentOption.isEmpty()) {
                // add values related to last option
                cmdOptionAndValueMap.put(currentOption, cmdOptionAndValueMap.get(currentOption).isEmpty() ? currentArg : cmdOptionAndValueMap.get(currentOption) + " " + currentArg);
            } else if (currentOption.isEmpty()){
                cmdValues.add(currentArg);
            }
        }
        // values before the first option are not allowed
        if (cmdValues.size()>0) {
            // command options with no tag
            m_commandOutput = m_messageBundle.getErrorMessage("1007", cmdValues.toString(), CommandOption.WATCHER_HIS_MET.getOption());
            return new HashMap<String, String>();
        }

        // verify none of the options have no values
        if ((cmdOptionAndValueMap.keySet().stream().filter(key -> (cmdOptionAndValueMap.get(key)).isEmpty()).collect(Collectors.toList())).size() > 0){
            return new HashMap<String, String>();
        }

        // verify min_int value is proper if exists
        if (cmdOptionAndValueMap.containsKey(WatcherHistMetricsOptions.MIN_INT.getOption())) {
            // Only a run of decimal digits is accepted, so the later Integer.parseInt can only
            // fail on values too large for an int.
            if (!cmdOptionAndValueMap.get(WatcherHistMetricsOptions.MIN_INT.getOption()).matches("\\d+")){
                // min_int value is not numeric
                m_commandOutput = m_messageBundle.getErrorMessage("1010", WatcherHistMetricsOptions.MIN_INT.getOption());
                return new HashMap<String, String>();
            }
        } else {
            // When the minimum interval is omitted it defaults to "0", so createHistoricalMetrics
            // always receives a parseable value.
            cmdOptionAndValueMap.put(WatcherHistMetricsOptions.MIN_INT.getOption(), "0");
        }
        return cmdOptionAndValueMap;
    }

    /**
     * Implements the {@code watcherHistMetrics} command
     */
    private void createHistoricalMetrics(String clusterName, String startDate, String endDate, String outputDir, String min_int) {
        try {
            WLMCommandWatcher.getHistoricalMetricsCmd(clusterName, startDate, endDate, outputDir, Integer.parseInt(min_int));
            m_commandOutput = m_messageBundle.getMessage("1306");
            m_exitCode = EXIT_CODE_OK;
        } catch (WLMCommandException e) {
            // Here the whole exception chain is reported, unlike the other WLM commands, which
            // report only the cause.
            m_commandOutput = getExceptionMessages(e);
        }
    }
    
    /**
     * Validate that the caller can perform the specified operation.
     */
    private boolean validateCaller(String partnerName) {
        // A missing partner name only sets the output message. Execution still goes on to the
        // password prompt and the credential lookup.
        if ( partnerName == null || partnerName.isEmpty() ) {
            m_commandOutput = m_messageBundle.getErrorMessage("1002", m_commandOption.getOption());
        }
        char[] password = new char[0];

        try {
            // Prompt the user for password...
            password = getConsole().readPassword(m_messageBundle.getMessage("1107"));

            if (password != null) {
                // Now try and authenticate the caller...
                PasswordAuthentication caller = getCredentialsControl().getAuthentication(partnerName);
                // The password is compared to the stored credential for the partner named in the
                // first argument. Success returns straight away, and the finally block still
                // blanks the entered array.
                if (Arrays.equals(caller.getPassword(), password)) {
                    // Authentication succeeded, return true.
                    return true;
                } else {
                    m_commandOutput = m_messageBundle.getErrorMessage("1101", partnerName);
                    Arrays.fill(password, ' ');
                }
            } else {
                m_commandOutput = m_messageBundle.getErrorMessage("1101", partnerName); 
            }
        } catch (UserNotFoundException unfe) {
            m_commandOutput = m_messageBundle.getErrorMessage("1100", partnerName);
            return false;
        } catch (CredentialsManagerException cme) {
            createErrorMessage(cme);
            return false;
        } finally {
            // Fill the array with blanks so the password is not held in memory
            if (password != null) Arrays.fill(password, ' ');
        }
        return false;
    }

    /**
     * Validate the arguments passed into this command.
     */
    @Override
    void validateCommandArgs(String[] args) {
        // Check for deviations...
        boolean isValidCommand = false;
        boolean argCountOK = false;
        m_commandOption = CommandOption.HELP;

        // Arguments are provided...
        if (args.length >= 1) {
            // -help takes no additional arguments.
            if (CommandOption.HELP.getOption().equals(args[0])) {
                isValidCommand = true;
                m_commandOption = CommandOption.HELP;
                argCountOK = args.length == 1;

                // Install takes no additional arguments, upgrade takes exactly one.
            } else if (CommandOption.INSTALL.getOption().equals(args[0])) {
                isValidCommand = true;
                m_commandOption = CommandOption.INSTALL;
                argCountOK = args.length == 1;
            } else if (CommandOption.UPGRADE.getOption().equals(args[0])) {
                isValidCommand = true;
                m_commandOption = CommandOption.UPGRADE;
                argCountOK = args.length == 2;
            } else if (args.length > 1) {
                if (CommandOption.ADD.getOption().equals(args[1])) {
                    isValidCommand = true;
                    m_commandOption = CommandOption.ADD;
                    argCountOK = args.length == 3;
                } else if (CommandOption.UPDATE.getOption().equals(args[1])) {
                    isValidCommand = true;
                    m_commandOption = CommandOption.UPDATE;
                    argCountOK = args.length == 3;
                } else if (CommandOption.REMOVE.getOption().equals(args[1])) {
                    isValidCommand = true;
                    m_commandOption = CommandOption.REMOVE;
                    argCountOK = args.length == 3;
                } else if (CommandOption.LIST.getOption().equals(args[1])) {
                    isValidCommand = true;
                    m_commandOption = CommandOption.LIST;
                    argCountOK = args.length == 2;
                } else if (CommandOption.ACTPOL.getOption().equals(args[1])) {
                    isValidCommand = true;
                    m_commandOption = CommandOption.ACTPOL;
                    argCountOK = args.length == 3;
                } else if (CommandOption.UPDATEPOLSET.getOption().equals(args[1])) {
                    isValidCommand = true;
                    m_commandOption = CommandOption.UPDATEPOLSET;
                    argCountOK = args.length == 2;
                } else if (CommandOption.STARTJMX.getOption().equals(args[1])) {
                    isValidCommand = true;
                    m_commandOption = CommandOption.STARTJMX;
                    argCountOK = args.length == 2;
                } else if (CommandOption.STOPJMX.getOption().equals(args[1])) {
                    isValidCommand = true;
                    m_commandOption = CommandOption.STOPJMX;
                    argCountOK = args.length == 2;
                } else if (CommandOption.WATCHER_HIS_MET.getOption().equals(args[1])) {
                    isValidCommand = true;
                    m_commandOption = CommandOption.WATCHER_HIS_MET;
                    // The historical metrics command needs at least eight tokens (partner, command
                    // and three option/value pairs) before its options are even parsed. The parse
                    // also fills m_commandOutput when it fails, and that message is kept below.
                    argCountOK = args.length >= 8 && !evalueWatcherArgs(args, WatcherHistMetricsOptions.getArguments()).isEmpty();
                }
            }

            // Invalid command and or missing arguments
            if (!isValidCommand) {
                // With a single argument the unrecognized token is the command itself; otherwise
                // the command sits in the second position after the partner name.
                final String commandName = (args.length == 1) ? args[0] : args[1]; 
                m_commandOutput = m_messageBundle.getErrorMessage("1000", commandName);
            } else if (!argCountOK) {
                // A more specific message already set during parsing, such as one from
                // evalueWatcherArgs, is not overwritten by the generic argument-count message.
                if (m_commandOutput == null || m_commandOutput.isEmpty()) {
                    m_commandOutput = m_messageBundle.getErrorMessage("1001", m_commandOption.getOption());
                }
                // Any argument-count failure falls back to HELP, so performCommand never runs a
                // command with too few arguments to index.
                m_commandOption = CommandOption.HELP;
            }
        } else {
            // Handle the no arguments supplied case...
            m_commandOutput = m_messageBundle.getErrorMessage("1000", EMPTY_STRING);
        }
    }



    /**
     * Validates authorization before proceeding with {@code add}, {@code update}, {@code remove},
     * {@code install}, {@code upgrade} and the historical metrics command.
     */
    private boolean isAuthorized() throws UtilException {
        // These commands need the caller to pass the Oracle-user check against the CRS home. Every
        // other command relies on the partner password check instead.
        if(m_commandOption == CommandOption.ADD || m_commandOption == CommandOption.UPDATE || m_commandOption == CommandOption.REMOVE
                || m_commandOption == CommandOption.INSTALL || m_commandOption == CommandOption.UPGRADE || m_commandOption == CommandOption.WATCHER_HIS_MET) {
            boolean isUnix = new SystemFactory().CreateSystem().isUnixSystem();

            try {
                Util util = new Util();
                util.checkOracleUser(util.getCRSHome(), isUnix);
            } catch(UtilException e) {
                // PRKH-1014 means the caller is not authorized
                if(e.getMessage() != null && e.getMessage().contains(PRKH_1014)) {
                    return false;
                } else {
                    throw e;
                }
            }
        }

        return true;
    }

    /**
     * Perform the command the user has specified.
     */
    @Override
    void performCommand(String[] args) throws Exception {

        // Is caller authorized to perform operation?
        if (!isAuthorized()) {
            m_commandOutput = m_messageBundle.getErrorMessage("1123", m_commandOption.getOption());
            return;
        }

        Map<String, String> metricsCmdOptionAndValueMap;
        
        // Execute the command...
        switch (m_commandOption) {
        case ADD:
            if(validateCaller(args[0])) {
                addUser(args[2]);
            }
            break;
        case UPDATE:
            // The CRS home owner may update qosadmin without validating the caller.
            if(QOS_ADMIN.equals(args[2]) && isCallerCrsHomeOwner()) {
                updateUser(args[2]);
            } else if(validateCaller(args[0])) {
                updateUser(args[2]);
            }
            break;
        case REMOVE:
            if(validateCaller(args[0])) {
                removeUser(args[2]);
            }
            break;
        case LIST:
            if(validateCaller(args[0])) {
                printUsers();
            }
            break;
        case INSTALL:
            install();
            break;
        case UPGRADE:
            upgrade(args[1]);
            break;
        case ACTPOL:
            if(validateCaller(args[0])) {
                // The partner name in the first argument also serves as the cluster name for
                // activation.
                activatePolicy(args[0], args[2]);
            }
            break;
        case UPDATEPOLSET:
            if(validateCaller(args[0])) {
                // Here the partner name is passed as the policy set name.
                updatePolicySet(args[0]);
            }
            break;
        case STARTJMX:
            if(validateCaller(args[0])) {
                startJMX();
            }
            break;
        case STOPJMX:
            if(validateCaller(args[0])) {
                stopJMX();
            }
            break;
        case WATCHER_HIS_MET:
            // The arguments are parsed a second time here. This is safe because
            // validateCommandArgs has already accepted them, so the required keys are all present.
            metricsCmdOptionAndValueMap = evalueWatcherArgs(args, WatcherHistMetricsOptions.getArguments());
            createHistoricalMetrics(args[0], metricsCmdOptionAndValueMap.get(WatcherHistMetricsOptions.START_DATE.getOption()),
                    metricsCmdOptionAndValueMap.get(WatcherHistMetricsOptions.END_DATE.getOption()),
                    metricsCmdOptionAndValueMap.get(WatcherHistMetricsOptions.OUTPUT_DIR.getOption()), 
                    metricsCmdOptionAndValueMap.get(WatcherHistMetricsOptions.MIN_INT.getOption()));
            break;
        default:
            printCommandUsage();
            break;
        }
    }

    /**
     * Returns the message key at which the usage messages begin.
     */
    @Override
    String getUsageMessageKey() {
        return "1106";
    }
}

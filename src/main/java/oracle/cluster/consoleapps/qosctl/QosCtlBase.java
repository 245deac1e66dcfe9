/*
 * Provides the shared skeleton for qosctl-style console commands. execute validates the arguments,
 * then runs the subclass command. Any exception is logged and turned into message 1003 in
 * m_commandOutput. Subclasses fill m_commandOutput and m_exitCode, which start as empty and
 * EXIT_CODE_ERROR, so a command reports success only by setting the code itself. Helpers open and
 * close CLSW and OCR handles in pairs, treat a CLSW-3 message as CRS being down, check that the
 * caller owns the CRS home, and flatten an exception's cause chain into distinct lines.
 */
package oracle.cluster.consoleapps.qosctl;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import oracle.cluster.consoleapps.helpers.ConsoleInterface;
import oracle.cluster.consoleapps.helpers.HiddenSecretConsoleImpl;
import oracle.cluster.consoleapps.helpers.LoggerFactory;
import oracle.cluster.consoleapps.resources.MessageBundle;
import oracle.cluster.wallet.CLSW;
import oracle.cluster.wallet.CLSWException;
import oracle.ops.mgmt.cluster.Version;
import oracle.ops.mgmt.has.Util;
import oracle.ops.mgmt.has.UtilException;
import oracle.ops.mgmt.rawdevice.OCR;
import oracle.ops.mgmt.rawdevice.OCRException;

public abstract class QosCtlBase
{
  private static Logger s_logger = LoggerFactory.getLogger(QosCtlBase.class.getName());

  public static final int EXIT_CODE_OK = 0;
  public static final int EXIT_CODE_ERROR = 1;

  static final String EMPTY_STRING = "";
  static final String NEW_LINE_SEP = System.getProperty("line.separator");

  static final String QOS_WALLET_TYPE = "APPQOSADMIN";
  static final String QOS_WALLET_NAME = EMPTY_STRING;
  static final String QOS_OC4J_ADMIN = "oc4jadmin";
  static final String QOS_ADMIN = "qosadmin";

  /**
   * Substring that both isCrsdDownIssue overloads look for in CLSW and OCR exception messages.
   */
  static final String CLSW_OCR_ISSUE_CODE = "CLSW-3";

  static final String JAZNFILE_KEY = "SYSTEM.JAZNFILE";
  static final String JAZNFILE_STATUS_KEY = "SYSTEM.JAZNFILE.STATE";

  static final String QOS_JWC_INSTANCE = "dbwlm";

  static final String JWC_ADMIN = "jwcadmin";

  public enum CommandOption
  {
    ADD("-adduser"),
    UPDATE("-setpasswd"),
    REMOVE("-remuser"),
    LIST("-listusers"),
    HELP("-help"),
    INSTALL("-install"),
    UPGRADE("-upgrade"),
    ACTPOL("-activatepolicy"),
    UPDATEPOLSET("-updatepolicyset"),
    STARTJMX("-startjmx"),
    STOPJMX("-stopjmx"),
    WATCHER_HIS_MET("-gethistory");

    private String m_option;

    private CommandOption(String option)
    {
      m_option = option;
    }

    public String getOption()
    {
      return m_option;
    }
  }

  /**
   * Options for the watcher historical metrics command.
   */
  public enum WatcherHistMetricsOptions
  {
    START_DATE("start_date"),
    END_DATE("end_date"),
    OUTPUT_DIR("output_dir"),
    MIN_INT("minutes");

    private static final String ARGUMENT_PREFIX = "--";
    private String m_option;

    private WatcherHistMetricsOptions(String option)
    {
      // Each option string carries the "--" prefix, so START_DATE gives "--start_date".
      m_option = ARGUMENT_PREFIX + option;
    }

    public String getOption()
    {
      return m_option;
    }

    public static List<String> getArguments()
    {
      // Returns the prefixed option strings in declaration order, because EnumSet iterates by
      // ordinal.
      return EnumSet.allOf(WatcherHistMetricsOptions.class).stream().map(options -> options.getOption())
              .collect(Collectors.toList());
    }

    public static final String getPrefix()
    {
      return ARGUMENT_PREFIX;
    }
  }

  final MessageBundle m_messageBundle;
  CommandOption m_commandOption;
  String m_commandOutput;
  /**
   * Starts at EXIT_CODE_ERROR, and the catch in execute leaves it there.
   */
  int m_exitCode;
  ConsoleInterface m_console;

  QosCtlBase()
  {
    m_messageBundle = MessageBundle.getMessageBundle(MessageBundle.Facility.Cat);
    m_commandOutput = EMPTY_STRING;
    m_exitCode = EXIT_CODE_ERROR;
  }

  /**
   * Exceptions from either step are caught, including unchecked ones thrown by
   * validateCommandArgs. The output is replaced, not appended, by message 1003 carrying the cause
   * chain, and m_exitCode is left unchanged.
   */
  void execute(String args[])
  {
    try
    {
      validateCommandArgs(args);

      performCommand(args);
    }
    catch (Exception ex )
    {
      s_logger.log(Level.SEVERE, ex.getMessage(), ex);
      m_commandOutput = m_messageBundle.getErrorMessage("1003", getExceptionMessages(ex));
    }
  }

  /**
   * Creates the console lazily, once. Anything in the package may assign m_console beforehand to
   * supply another implementation.
   */
  ConsoleInterface getConsole()
  {
    if (m_console==null)
    {
      m_console = new HiddenSecretConsoleImpl();
    }

    return m_console;
  }

  abstract void validateCommandArgs(String[] args);

  abstract void performCommand(String[] args) throws Exception;

  /**
   * Returns true only if Util.checkOracleUser accepts the caller for the CRS home. On
   * UtilException the messages overwrite m_commandOutput and false is returned.
   */
  boolean isCallerCrsHomeOwner()
  {
    try
    {
      Util u = new Util();
      u.checkOracleUser(u.getCRSHome(), false);

      return true;
    }
    catch (UtilException ue)
    {
      m_commandOutput = getExceptionMessages(ue);
    }

    return false;
  }

  abstract String getUsageMessageKey();

  /**
   * An empty m_commandOutput is treated as a plain help request: the usage is shown alone with
   * exit 0. Any existing text is kept, the usage is appended after a line separator, and the exit
   * code is 1.
   */
  void printCommandUsage()
  {
    String commandHelp = m_messageBundle.getMessage(getUsageMessageKey());

    if (m_commandOutput.isEmpty())
    {
      m_commandOutput = commandHelp;
      m_exitCode = EXIT_CODE_OK;
    }
    else
    {
      m_commandOutput += NEW_LINE_SEP + commandHelp;
      m_exitCode = EXIT_CODE_ERROR;
    }
  }

  /**
   * Walks the cause chain from outermost to innermost, preferring the localized message, then
   * joins the distinct messages in that order. A chain A -> B -> C yields "A" + NEW_LINE_SEP + "B"
   * + NEW_LINE_SEP + "C", with no separator after the last entry. cause must not be null, since an
   * empty list would make errors.get(-1) throw.
   */
  String getExceptionMessages(Throwable cause)
  {
    List<String> errors;
    for (errors = new ArrayList<String>(); cause != null; cause = cause.getCause())
    {
      errors.add(cause.getLocalizedMessage() != null ? cause.getLocalizedMessage() : cause.getMessage());
    }

    StringBuilder allErrors = new StringBuilder();
    Set<String> uniqueErrors = new HashSet<String>();

    for (int i = 0; i < errors.size() - 1; ++i)
    {
      String e = errors.get(i);

      if (uniqueErrors.add(e))
      {
        allErrors.append(e).append(NEW_LINE_SEP);
      }
    }

    String e = errors.get(errors.size() - 1);
    if (uniqueErrors.add(e))
    {
      allErrors.append(e);
    }

    return allErrors.toString();
  }

  /**
   * Returns the CLSW singleton after initializing it. Pair it with finalizeCLSW, which accepts
   * null, so the caller can run it in a finally block even when initialization failed.
   */
  CLSW initCLSW() throws CLSWException
  {
    CLSW clsw = CLSW.getInstance();
    clsw.initializeCLSW();

    return clsw;
  }

  void finalizeCLSW(CLSW clsw) throws CLSWException
  {
    if (clsw != null)
    {
      clsw.terminateCLSW();
    }
  }

  boolean isCrsdDownIssue(CLSWException clswEx)
  {
    // Returns false for a null exception or a null message, otherwise true when the message
    // contains CLSW-3.
    return (clswEx != null && clswEx.getMessage() != null && clswEx.getMessage().contains(CLSW_OCR_ISSUE_CODE));
  }

  OCR initOCR() throws OCRException
  {
    // Pair the returned handle with destroyOCR, which accepts null.
    return OCR.init(7, new Version());
  }

  void destroyOCR(OCR ocr) throws OCRException
  {
    if (ocr != null)
    {
      ocr.destroy();
    }
  }

  boolean isCrsdDownIssue(OCRException ocrEx)
  {
    return (ocrEx != null && ocrEx.getMessage() != null && ocrEx.getMessage().contains(CLSW_OCR_ISSUE_CODE));
  }
}

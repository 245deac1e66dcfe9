package oracle.cluster.consoleapps.jmxswitcher;

import java.io.File;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.cluster.common.SoftwareModuleException;
import oracle.cluster.consoleapps.common.WLMCommandException;
import oracle.cluster.consoleapps.helpers.ClusterHelper;
import oracle.cluster.consoleapps.helpers.J2EEContainerHelper;
import oracle.cluster.consoleapps.helpers.LoggerFactory;
import oracle.cluster.crs.CRSException;
import oracle.cluster.install.InstallException;
import oracle.cluster.jwccred.helpers.CommandHelper;
import oracle.cluster.oc4j.OC4JException;
import oracle.cluster.util.NotExistsException;
import oracle.ops.mgmt.has.UtilException;
import oracle.ops.mgmt.nodeapps.NodeException;

/**
 * Starts or stops the JMX Switcher by running a separate Java process from the CRS home JDK on the
 * container's node; all paths are built from the CRS home and its Oracle base at call time.
 */
public class WLMCommandJMXSwitcher {

    /* Some templates for files and directories used by this command */
    private static final String CRSDATA_DIR = "crsdata";
    private static final String QOS_DIR = "qos";
    private static final String QOS_LOGS_DIR = "logs";

    /* Java-related */
    private static final String JDK_DIR = "jdk";
    private static final String BIN_DIR = "bin";
    private static final String LIB_DIR = "lib";
    private static final String JLIB_DIR = "jlib";
    private static final String TOMCAT_DIR = "tomcat";
    private static final String JAVA_CMD = "java";
    private static final String EXE_EXT = ".exe";
    private static final String CATALINA_BASE_PROP = "-Dcatalina.base";
    private static final String LOG_LEVEL_PROP = "-Doracle.wlm.dbwlmlogger.logging.level";
    private static final String LOG_FILE_PROP = "-Doracle.jwc.client.logger.file.name";
    private static final String LOG_NUM_FILES_PROP = "-Doracle.jwc.client.logger.file.number";
    private static final String LOG_FILE_SIZE_PROP = "-Doracle.jwc.client.logger.file.size";
    /**
     * The %g placeholder is replaced by the logging framework with the rotation index, so files
     * are named jwc_jmxswitcher_0.log up to jwc_jmxswitcher_9.log with ten files.
     */
    private static final String LOG_FILE_VALUE = "jwc_jmxswitcher_%g.log";
    private static final int LOG_NUM_FILES_VALUE = 10;
    /**
     * 1 * 1024 * 1024 = 1048576 bytes per log file; with ten files that caps the switcher logs at
     * about 10 MB.
     */
    private static final int LOG_FILE_SIZE_VALUE = 1 * 1024 * 1024; //1MB

    /* JMX Switcher command info */
    private static final String JWCSWITCHER_CLASS = "oracle.cluster.jwc.tomcat.client.JMXSwitcher";
    private static final String START_JMX = "start";
    private static final String STOP_JMX = "stop";
    private static final String JWC_ADMIN_JAR = "jwc-admin.jar";
    private static final String JWC_LOGGING_JAR = "jwc-logging.jar";
    private static final String JWC_CLIENT_JAR = "jwc-client.jar";
    private static final String TOOLS_JAR = "tools.jar";
    private static final String TOMCAT_JULI_JAR = "tomcat-juli.jar";

    /* Logger */
    private static Logger s_logger = LoggerFactory.getLogger(WLMCommandJMXSwitcher.class.getName());

    /**
     * Start the JMX Server
     *
     * @throws WLMCommandException if anything goes wrong
     */
    public static void start() throws WLMCommandException {
        s_logger.fine("Attempting to start the JMX Server.");
        // Passing true selects the "start" argument for the switcher class.
        execute(true);
        s_logger.fine("The JMX Server started.");
    }

    /**
     * Stop the JMX Server
     *
     * @throws WLMCommandException if anything goes wrong
     */
    public static void stop() throws WLMCommandException {
        s_logger.fine("Attempting to stop the JMX Server.");
        // Passing false selects the "stop" argument for the switcher class.
        execute(false);
        s_logger.fine("The JMX Server was stopped.");
    }


    /**
     * Builds and executes the command to start or stop the JMX Server
     *
     * @param doStart 'true' if we want to start Tomcat, 'false' otherwise
     *
     * @throws WLMCommandException if an error happens while building or running the command
     */
    private static void execute(boolean doStart) throws WLMCommandException {
        // The container check runs before the command is built, so an unhealthy container fails
        // fast without launching a Java process.
        try {
            // confirm the Container is alive
            J2EEContainerHelper.assertJ2EEContainerIsOK();

            // run the command
            CommandHelper.CommandResult result = ClusterHelper.runCommandOnNode(
                    getJavaCommandPath().toString(),
                    getJMXSwitcherArguments(doStart),
                    J2EEContainerHelper.getNodeName());
            // A non-zero exit is turned into error 1003 carrying the process output; it is then
            // caught below and wrapped once more in a second 1003 exception.
            if(result.getExitCode() != 0) {
                throw new WLMCommandException("1003", result.getOutput());
            }

        } catch (InstallException | UtilException | NotExistsException | CRSException | WLMCommandException | NodeException | SoftwareModuleException e) {
            s_logger.log(Level.SEVERE, e.getMessage(), e);
            throw new WLMCommandException("1003", e);
        }
    }

    /**
     * Build local JAVA_HOME path
     *
     * @return the path
     *
     * @throws UtilException if error when getting CRS_HOME
     */
    private static String getJavaHomePath() throws UtilException {
        // The JDK is expected at <CRS_HOME>/jdk; this same path is used both for the java binary
        // and for tools.jar.
        return Paths.get(ClusterHelper.getCrsHome(), JDK_DIR).toString();
    }

    /**
     * Build local java command path
     *
     * @return the path
     *
     * @throws UtilException if error when getting JAVA_HOME
     */
    private static String getJavaCommandPath() throws UtilException {
        // get the java command name for the current OS
        String javaCmd = ClusterHelper.isWindows() ? JAVA_CMD + EXE_EXT : JAVA_CMD;
        // build the command path
        return Paths.get(getJavaHomePath(), BIN_DIR, javaCmd).toString();
    }

    /**
     * Build the arguments for the JMX Server start/stop command
     *
     * @param doStart 'true' if we want to start Tomcat, 'false' otherwise
     *
     * @return the generated arguments for the command
     *
     * @throws UtilException        if error when getting CRS_HOME
     */
    private static String[] getJMXSwitcherArguments(boolean doStart)
            throws UtilException, InstallException, OC4JException, NotExistsException, CRSException, WLMCommandException, NodeException {
        // Order matters: the -D system properties and -classpath must come before the main class,
        // and the start/stop verb must come after it, or java would treat them as program
        // arguments.
        List<String> arguments = new ArrayList<>();
        String crsHome = ClusterHelper.getCrsHome();
        String crsHomeOracleBase = ClusterHelper.getCrsHomeOracleBase();
        String jlibLocalDir = Paths.get(crsHome, JLIB_DIR).toString();
        String jdkLocalDir = getJavaHomePath();
        String tomcatLocalDir = Paths.get(crsHome, TOMCAT_DIR).toString();
        // The Tomcat base and logs live under <ORACLE_BASE>/crsdata/<node>/qos, so each node gets
        // its own directory keyed by the container's node name.
        String qosLocalDir = Paths.get(crsHomeOracleBase, CRSDATA_DIR, J2EEContainerHelper.getNodeName(), QOS_DIR).toString();
        String qosLocalLogsDir = Paths.get(qosLocalDir, QOS_LOGS_DIR).toString();

        // catalina folder
        arguments.add(CATALINA_BASE_PROP + "=" + qosLocalDir);
        // we set the WLM logging level on the new Java process to FINEST
        arguments.add(LOG_LEVEL_PROP + "=" + Level.FINEST);
        // log file full path
        arguments.add(LOG_FILE_PROP + "=" + Paths.get(qosLocalLogsDir, LOG_FILE_VALUE).toString());
        // max number of log files to write
        arguments.add(LOG_NUM_FILES_PROP + "=" + LOG_NUM_FILES_VALUE);
        // max log file size
        arguments.add(LOG_FILE_SIZE_PROP + "=" + LOG_FILE_SIZE_VALUE);

        // build the java classpath
        StringJoiner javaClasspath = new StringJoiner(File.pathSeparator);
        javaClasspath.add(Paths.get(jlibLocalDir, JWC_ADMIN_JAR).toString());
        javaClasspath.add(Paths.get(jlibLocalDir, JWC_LOGGING_JAR).toString());
        javaClasspath.add(Paths.get(jlibLocalDir, JWC_CLIENT_JAR).toString());
        // tools.jar is taken from the CRS home JDK, so the classpath only resolves if that JDK
        // still ships lib/tools.jar.
        javaClasspath.add(Paths.get(jdkLocalDir, LIB_DIR, TOOLS_JAR).toString());
        javaClasspath.add(Paths.get(tomcatLocalDir, LIB_DIR, TOMCAT_JULI_JAR).toString());

        // add the classpath containing the java tools
        arguments.add("-classpath");
        arguments.add(javaClasspath.toString());

        // cluster Software class to run
        arguments.add(JWCSWITCHER_CLASS);

        // the JMX Switcher command: start or stop
        arguments.add(doStart ? START_JMX : STOP_JMX);

        // A zero-length array lets toArray allocate a correctly sized String[].
        return arguments.toArray(new String[0]);
    }
}

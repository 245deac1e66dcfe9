package oracle.cluster.consoleapps.watcher;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Stream;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.MalformedObjectNameException;
import javax.management.ReflectionException;

import oracle.cluster.common.ManageableEntityException;
import oracle.cluster.consoleapps.common.WLMCommandClient;
import oracle.cluster.consoleapps.common.WLMCommandException;
import oracle.cluster.consoleapps.helpers.J2EEContainerHelper;
import oracle.cluster.consoleapps.helpers.JARHelper;
import oracle.cluster.consoleapps.helpers.LoggerFactory;
import oracle.ops.mgmt.nodeapps.NodeException;

/**
 * Watcher client
 */
public class WLMCommandWatcher {

  /** Constant to log information */
  private static Logger s_logger = LoggerFactory.getLogger(WLMCommandWatcher.class.getName());

  /** Path to consoleapps.jar */
  private static final Path CONSOLEAPPS_JAR_PATH = Paths.get(System.getenv("ORACLE_HOME"), "jlib", "consoleapps.jar");

  /** oracle/cluster/consoleapps/watcher/historic/ package */
  private static final String HISTMET_PACKAGE = "oracle/cluster/consoleapps/watcher/historic/";

  /** Historical Metrics output file name */
  private static final String OUTPUT_FILE = "historical.js";

  private static final String EMPTY_STR = "";

  private static final String HISTMET_START_TIME = "startTime";
  private static final String HISTMET_END_TIME = "endTime";
  private static final String HISTMET_MD = "MD";
  private static final String HISTMET_MD_KR = "keyRef";
  private static final String HISTMET_MD_TS = "TS";
  private static final String HISTMET_MD_SM = "SM";
  private static final String HISTMET_MD_SM_PSM = "PSM";
  private static final String HISTMET_MD_SM_AV = "AV";
  private static final String HISTMET_MD_SM_RCS = "RCS";
  private static final String HISTMET_MD_SM_RCO = "RCO";
  private static final String HISTMET_MD_SM_LAT = "LAT";
  private static final String HISTMET_MD_RM = "RM";
  private static final String HISTMET_MD_RM_RN = "RN";
  private static final String HISTMET_MD_RM_RU = "RU";
  private static final String HISTMET_MD_RM_RW = "RW";

  private static final String GIMR_ERROR = "WLMF-3028";

  /**
   * This will help to calculate time range
   */
  private static final int DEFAULT_MULTIPLIER = 4;

  /** Interval in minutes */
  private static int MINUTES_INTERVAL = 60;

  /** Time range to query to QoS */
  private int m_timeInterval = MINUTES_INTERVAL * DEFAULT_MULTIPLIER;

  /**
   * Class to hold the time range of a JSON response
   */
  private static class ResponseRange {

    /** First time */
    private ZonedDateTime m_start;
    /** End time */
    private ZonedDateTime m_end;

    /**
     * Constructor.
     * 
     * @param start String - Start time
     * @param end   String - End time
     */
    public ResponseRange(String start, String end) {
      this(ZonedDateTime.parse(start), ZonedDateTime.parse(end));
    }

    /**
     * Constructor
     * 
     * @param start ZonedDateTime - Start time
     * @param end   ZonedDateTime - End time
     */
    public ResponseRange(ZonedDateTime start, ZonedDateTime end) {
      m_start = start;
      m_end = end;
    }

    /**
     * Retrieve the start time
     * 
     * @return ZonedDateTime - start time
     */
    public ZonedDateTime getStart() {
      return m_start;
    }

    /**
     * Retrieve the end time
     * 
     * @return ZonedDateTime - end time
     */
    public ZonedDateTime getEnd() {
      return m_end;
    }

    /**
     * Calculate the time difference in seconds
     * 
     * @param range ResponseRange
     * @return long - Difference in seconds
     */
    public static long getDifference(ResponseRange range) {
      // A null range counts as zero seconds.
      return range != null ? Duration.between(range.getStart(), range.getEnd()).getSeconds() : 0;
    }

  }

  private HMBuffer m_buffer = null;

  /**
   * Gets historical metrics
   * 
   * @param oracleUser - Local user
   * @param startDate  String - start date
   * @param endDate    String - end date
   * @param dir        String - directory
   * @param interval   int - max time range
   * @throws WLMCommandException
   */
  public void getHistoricalMetrics(String oracleUser, String startDate, String endDate, String dir, int interval)
      throws WLMCommandException {

    s_logger.info("The user " + oracleUser + " is trying to create historical metrics document with start date ["
        + startDate + "], end date [" + endDate + "] and output directory [" + dir + "]");

    // Current system ZoneId
    ZoneId currentZone = ZoneId.systemDefault();

    /**
     * Date Pattern
     */
    DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    ZonedDateTime start = null;
    ZonedDateTime end = null;

    /**
     * Validate start date
     */
    try {
      // The input is read as wall-clock time in the system zone and converted to UTC, since the
      // QoS queries are made in universal time.
      start = LocalDateTime.parse(startDate, formatter).atZone(currentZone).withZoneSameInstant(ZoneOffset.UTC);
    } catch (DateTimeParseException e2) {
      throw new WLMCommandException("1300");
    }
    /**
     * Validate end date
     */
    try {
      end = LocalDateTime.parse(endDate, formatter).atZone(currentZone).withZoneSameInstant(ZoneOffset.UTC);
    } catch (DateTimeParseException e2) {
      throw new WLMCommandException("1301");
    }

    /**
     * Validate only two dates
     */
    if (start.compareTo(end) >= 0) {
      throw new WLMCommandException("1302");
    }

    // Assign timeInterval
    m_timeInterval = interval <= 0 ? MINUTES_INTERVAL * DEFAULT_MULTIPLIER : interval;

    WLMCommandClient client = null;
    try {
      /**
       * Validate output directory
       */
      Path output = null;
      // Validated inside the try so the client is still disconnected in finally, though no client
      // exists yet at this point.
      if ((dir == null) || dir.isEmpty()) {
        throw new WLMCommandException("1303");
      }
      output = Paths.get(dir);
      // The output directory must be new or empty, because the copied files and historical.js are
      // written with Files.copy and would fail on an existing target.
      if (!Files.exists(output)) {
        Files.createDirectory(output);
      } else {
        /*
         * If not empty, fail
         */
        try (Stream<Path> entries = Files.list(output)) {
          if (entries.count() > 0) {
            throw new WLMCommandException("1305", dir);
          }
        }
      }

      // Create WLMCommand Client
      client = new WLMCommandClient(oracleUser);

      // Version negotiation must happen before any fetch on this client.
      client.exchangeAPIVersionInfo(1, 1);

      /**
       * All in universal time for QoS
       */
      s_logger.fine("The range of time to query information to QoS is ["
          + start.format(DateTimeFormatter.ISO_DATE_TIME) + "] - [" + end.format(DateTimeFormatter.ISO_DATE_TIME) + "]");

      ZonedDateTime rangeStartTime = start;
      ZonedDateTime rangeEndTime = start.plusMinutes(m_timeInterval);

      // The buffer must exist before the loop, since parseJson and the GIMR error path both write
      // into it.
      m_buffer = new HMBuffer(J2EEContainerHelper.getClusterName(), Paths.get(output.toString(), OUTPUT_FILE),
          currentZone, start);

      do {
        // The last window is clipped to the requested end, so no query ever reaches past it; e.g.
        // 10:00 to 15:00 with 240 minutes queries 10:00-14:00 then 14:00-15:00.
        if (rangeEndTime.compareTo(end) > 0) {
          rangeEndTime = ZonedDateTime.from(end);
        }

        s_logger.finer("Query range :" + rangeStartTime.toString() + " to " + rangeEndTime.toString());

        try {
          // Fetch values
          String json = client.fetchHistoricalDataJson(rangeStartTime.toInstant().toEpochMilli(),
              rangeEndTime.toInstant().toEpochMilli());

          // Parse JSON
          parseJson(json);
        } catch (Exception e) {
          // Only failures whose cause chain carries the GIMR error code are tolerated: the window
          // is recorded as an error in the output and the loop moves on. Any other failure is
          // rethrown and aborts the whole document.
          String errorMsg = getExceptionMessages(e).stream().filter(s -> s != null && s.contains(GIMR_ERROR)).findFirst()
              .orElse(null);
          if (errorMsg == null) {
            throw e;
          }
          s_logger.log(Level.WARNING, e.getMessage(), e);
          m_buffer.addError(rangeStartTime.toString(), rangeEndTime.toString(), errorMsg);
        }

        // Windows are contiguous: each starts exactly where the previous one ended, and the loop
        // stops once a start reaches the requested end.
        rangeStartTime = rangeEndTime;
        rangeEndTime = rangeStartTime.plusMinutes(m_timeInterval);
      } while (rangeStartTime.compareTo(end) < 0);

      s_logger.finest("Copying files under : " + output.toString());
      // Copy all files
      for (String f : JARHelper.getListOfFiles(CONSOLEAPPS_JAR_PATH, HISTMET_PACKAGE)) {
        if (f.endsWith(JARHelper.PKG_SEP)) {
          continue;
        }
        // Strips the package prefix so each resource lands directly under the output directory
        // with its bare name.
        String file = f.replace(HISTMET_PACKAGE, EMPTY_STR);
        Path targetFile = Paths.get(output.toString(), file);
        s_logger.finest("Attempting to copy : " + f);
        Files.copy(JARHelper.getFileInJar("/" + f), targetFile);
        s_logger.finest(targetFile.toString() + " was copied");
      }
      // Create File
      m_buffer.createFile();

      s_logger.info("The historical metrics document has been created");

    } catch (IOException | ManageableEntityException | NullPointerException | InstanceNotFoundException
        | ReflectionException | NodeException | MalformedObjectNameException | IllegalArgumentException
        | MBeanException e) {
      s_logger.log(Level.SEVERE, e.getMessage(), e);

      // The wrapped message uses the underlying cause when there is one, so the user sees the root
      // error rather than the wrapper.
      Throwable cause = e.getCause() != null ? e.getCause() : e;
      throw new WLMCommandException("1003", cause, cause.getMessage());
    } finally {
      // Always disconnects, whether the document was created or an exception escaped.
      if (client != null) {
        client.disconnect();
      }
    }
  }

  /**
   * Return a list of exception messages
   * 
   * @param ex Throwable - exception whose cause chain is walked
   * @return List of messages, one per exception in the chain
   */
  private List<String> getExceptionMessages(Throwable ex) {
    List<String> messages = new ArrayList<>();
    Throwable exToProcess = ex;
    while (exToProcess != null) {
      // Falls back to getMessage when the localized message is null; an entry can still be null if
      // both are, so callers filtering the list must tolerate that.
      messages.add(Optional.ofNullable(exToProcess.getLocalizedMessage()).orElse(exToProcess.getMessage()));
      exToProcess = exToProcess.getCause();
    }
    return messages;
  }

  /**
   * Direct call
   * 
   * @param oracleUser - Local user
   * @param startDate  String - start date
   * @param endDate    String - end date
   * @param dir        String - directory
   * @param interval   int - max time range
   * @throws WLMCommandException
   */
  public static void getHistoricalMetricsCmd(String oracleUser, String startDate, String endDate, String dir,
      int interval) throws WLMCommandException {
    WLMCommandWatcher wlmWatcherCmd = new WLMCommandWatcher();
    wlmWatcherCmd.getHistoricalMetrics(oracleUser, startDate, endDate, dir, interval);
  }

  /**
   * Parses Historical metrics data
   * 
   * @param json String
   * @return ResponseRange class
   * @throws WLMCommandException
   */
  private ResponseRange parseJson(String json) throws WLMCommandException {

    s_logger.finer("Parsing JSON information :" + json);

    ZonedDateTime currentDate = Instant.now().atZone(ZoneId.systemDefault());
    s_logger.fine("parseJson starts : " + currentDate.format(DateTimeFormatter.ISO_DATE_TIME));

    // Creates a Jackson mapper
    ObjectMapper mapper = null;
    JsonNode rootNode = null;

    String valTS = null;
    JsonNode nodeSM = null;
    Double RCS = null;
    Double AV = null;
    Double PSM = null;
    Double RCO = null;
    JsonNode nodeRM = null;
    String RN = null;
    Double RU = null;
    Double RW = null;
    Double LAT = null;

    ResponseRange responseRange = null;

    try {

      // Creates a Jackson mapper
      mapper = new ObjectMapper();

      // Creates a tree with entire JSON
      rootNode = mapper.readTree(json);

      String rawStartTime = rootNode.path(HISTMET_START_TIME).asText();
      String rawEndTime = rootNode.path(HISTMET_END_TIME).asText();

      // Parsing the response range throws DateTimeParseException if startTime or endTime is
      // missing or malformed; it is not caught here.
      responseRange = new ResponseRange(rawStartTime, rawEndTime);

      Iterator<JsonNode> nodes = rootNode.path(HISTMET_MD).elements();

      // Populate JSON information into memory
      while (nodes.hasNext()) {
        JsonNode node = nodes.next();
        String keyRef = node.path(HISTMET_MD_KR).asText();

        // Check if we got resource filtering
        if (!keyRef.contains("#")) {

          valTS = node.path(HISTMET_MD_TS).asText();
          nodeSM = node.path(HISTMET_MD_SM);

          RCS = checkNaN(nodeSM.path(HISTMET_MD_SM_RCS));
          AV = checkNaN(nodeSM.path(HISTMET_MD_SM_AV));
          RCO = checkNaN(nodeSM.path(HISTMET_MD_SM_RCO));
          PSM = checkNaN(nodeSM.path(HISTMET_MD_SM_PSM));

          /**
           * Hack for aggregation
           */
          if (rawStartTime.equals(rawEndTime) && AV.isNaN() && (PSM.doubleValue() == 1)
              && RCS.doubleValue() == 0) {
            AV = RCS = RCO = PSM = Double.NaN;
          }

          m_buffer.addMetric(valTS, keyRef, RCS, AV, RCO, PSM);
        } else {
          /**
           * Split entity#process#resource
           */
          String[] entityProcess = keyRef.split("#");

          valTS = node.path(HISTMET_MD_TS).asText();
          nodeSM = node.path(HISTMET_MD_SM);
          nodeRM = node.path(HISTMET_MD_RM);

          RCS = checkNaN(nodeSM.path(HISTMET_MD_SM_RCS));
          AV = checkNaN(nodeSM.path(HISTMET_MD_SM_AV));
          RCO = checkNaN(nodeSM.path(HISTMET_MD_SM_RCO));
          LAT = checkNaN(nodeSM.path(HISTMET_MD_SM_LAT));

          // Resources absent from RM keep 0 rather than NaN, so a missing cpu, gc or io entry is
          // written as zero usage.
          Double CPU = 0D;
          Double CPU_W = 0D;
          Double GC = 0D;
          Double GC_W = 0D;
          Double IO = 0D;
          Double IO_W = 0D;

          // JSON resources information
          Iterator<JsonNode> resources = nodeRM.elements();

          while (resources.hasNext()) {

            JsonNode resourceNode = resources.next();
            RN = resourceNode.path(HISTMET_MD_RM_RN).asText();

            // Only cpu, gc and io are recognised; other resource names are ignored, and a repeated
            // name keeps the last values seen.
            if (RN.equals("cpu")) {
              CPU = checkNaN(resourceNode.path(HISTMET_MD_RM_RU));
              CPU_W = checkNaN(resourceNode.path(HISTMET_MD_RM_RW));
            } else if (RN.equals("gc")) {
              GC = checkNaN(resourceNode.path(HISTMET_MD_RM_RU));
              GC_W = checkNaN(resourceNode.path(HISTMET_MD_RM_RW));
            } else if (RN.equals("io")) {
              IO = checkNaN(resourceNode.path(HISTMET_MD_RM_RU));
              IO_W = checkNaN(resourceNode.path(HISTMET_MD_RM_RW));
            }
          }
          // Add row
          m_buffer.addResource(valTS, entityProcess[1], entityProcess[2], RCS, RCO, AV, LAT, CPU, CPU_W, GC, GC_W, IO,
              IO_W);

        }
      }
    } catch (IOException e) {
      s_logger.log(Level.SEVERE, e.getMessage(), e);
      throw new WLMCommandException("1003", e);
    }

    ZonedDateTime endDate = Instant.now().atZone(ZoneId.systemDefault());

    s_logger.fine(String.format("parseJson ends : %s, Duration : %d second(s)",
        endDate.format(DateTimeFormatter.ISO_DATE_TIME), Duration.between(currentDate, endDate).getSeconds()));

    return responseRange;
  }

  /**
   * Verifies if double is NaN
   * 
   * @param node JsonNode - Data
   * @return Double value
   */
  private Double checkNaN(JsonNode node) {
    // A textual "NaN" becomes Double.NaN; other text that is not a number falls to asDouble, which
    // yields 0 for missing or non-numeric nodes.
    return node.asText().equals("NaN") ? Double.NaN : node.asDouble();
  }

}

/*
 * Collects per-timestamp samples for named pcs, builds five aligned time series from them and
 * writes the result to a file as a JavaScript module. addMetric, addResource and addError each
 * pass their timestamp to evaluateCacheContent. That method keeps one HMCache for the current
 * timestamp and, when a different timestamp arrives, flushes it through moveCacheToData into the
 * shared HMData. Each flush appends the timestamp, plus any 5-second gap timestamps, to the groups
 * of all five HMDataItems, and adds one value per known pc to every series, so each series stays
 * as long as its groups. Samples are expected grouped by timestamp in rising order; createFile
 * flushes the last cache before writing.
 */
package oracle.cluster.consoleapps.watcher;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.file.Path;
import java.text.MessageFormat;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import oracle.cluster.consoleapps.helpers.LoggerFactory;
import oracle.cluster.consoleapps.helpers.TimeZoneHelper;

public class HMBuffer {

   public static final double DEFAULT_SAMPLE_VALUE = 0.0;

   private static Logger s_logger = LoggerFactory.getLogger(HMBuffer.class.getName());

   /**
    * Expected seconds between consecutive groups; wider gaps are filled with NaN slots in
    * moveCacheToData.
    */
   private static final int SAMPLE_INTERVAL = 5;
   /**
    * Digits kept after the decimal point when addValueToPC and createDataSeries round a finite
    * value.
    */
   private static final int DECIMAL_PLACES = 6;
   /**
    * MessageFormat pattern: the quoted '{' and '}' are literal braces and {0} takes the JSON of
    * m_data, giving define(function () { return <json>;}); in the file.
    */
   private static final String DATA_TEMPLATE_FILE = "define(function () '{' return {0};'}');";

   private Path m_outputFile;
   /**
    * Samples for the one timestamp now being collected; null until the first add call, and
    * replaced on each timestamp change.
    */
   private HMCache m_cache;
   /**
    * Accumulated output that createFile serializes; its five HMDataItems always receive identical
    * group additions.
    */
   private HMData m_data;
   /**
    * Base for the gap count while no group exists yet, so a first timestamp well after it gets
    * leading NaN slots.
    */
   private ZonedDateTime m_startDatetime;

   /**
    * Per-pc metric values for one timestamp, stored as given, NaN included.
    */
   private class HMCacheMetrics {

      private final Double m_rcs;
      private final Double m_av;
      private final Double m_rco;
      private final Double m_psm;
      
      public HMCacheMetrics(Double rcs, Double av, Double rco, Double psm) {
         
         m_rcs = rcs;
         m_av = av;
         m_rco = rco;
         m_psm = psm;
      }

      public Double getAv() {
         return m_av;
      }

      public Double getRcs() {
         return m_rcs;
      }

      public Double getRco() {
         return m_rco;
      }

      public Double getPsm() {
         return m_psm;
      }
   }

   /**
    * One server-pool row of resource figures for a pc at one timestamp; a pc can have several.
    */
   private class HMCacheResource {

      private final String m_serverPool;
      private final Double m_rcs;
      private final Double m_rco;
      private final Double m_av;
      private final Double m_lat;
      private final Double m_cpuRu;
      private final Double m_cpuRw;
      private final Double m_gcRu;
      private final Double m_gcRw;
      private final Double m_ioRu;
      private final Double m_ioRw;

      public HMCacheResource(String serverPool, Double rcs, Double rco, Double av, Double lat, Double cpuRu,
         Double cpuRw, Double gcRu, Double gcRw, Double ioRu, Double ioRw) {

         m_serverPool = serverPool;
         m_rcs = rcs;
         m_rco = rco;
         m_av = av;
         m_lat = lat;
         m_cpuRu = cpuRu;
         m_cpuRw = cpuRw;
         m_gcRu = gcRu;
         m_gcRw = gcRw;
         m_ioRu = ioRu;
         m_ioRw = ioRw;
      }

      public String getServerPool() {
         return m_serverPool;
      }

      public Double getRcs() {
         return m_rcs;
      }

      public Double getRco() {
         return m_rco;
      }

      public Double getAv() {
         return m_av;
      }

      public Double getLat() {
         return m_lat;
      }

      public Double getCpuRu() {
         return m_cpuRu;
      }

      public Double getCpuRw() {
         return m_cpuRw;
      }

      public Double getGcRu() {
         return m_gcRu;
      }

      public Double getGcRw() {
         return m_gcRw;
      }

      public Double getIoRu() {
         return m_ioRu;
      }

      public Double getIoRw() {
         return m_ioRw;
      }

      /**
       * Sum of m_cpuRu, m_gcRu and m_ioRu: with 1.0, 0.5 and 0.25 it gives 1.75.
       */
      public Double getResourceUsage() {
         return m_cpuRu + m_gcRu + m_ioRu;
      }

      /**
       * m_av minus the usage sum: with m_av 3.0 and usage 1.75 it gives 1.25; a negative result is
       * kept as is.
       */
      public Double getResourceWait() {
         return m_av - getResourceUsage();
      }

   }

   /**
    * Holds every sample for one timestamp until moveCacheToData copies it into m_data.
    */
   private class HMCache {
      private final String m_timestamp;
      
      private Map<String, HMCacheMetrics> m_metrics;
      private Map<String, List<HMCacheResource>> m_resource;
      
      public HMCache(String timestamp) {
         m_timestamp = timestamp;
         m_metrics = new HashMap<>();
         m_resource = new HashMap<>();
      }

      public String getTimestamp() {
         return m_timestamp;
      }
      
      /**
       * A second call for the same pc replaces the earlier metrics, so the last one wins.
       */
      public void addMetrics(String pc, Double rcs, Double av, Double rco, Double psm) {
         m_metrics.put(pc, new HMCacheMetrics(rcs, av, rco, psm));         
      }
      
      public void addResource(String pc, String serverPool, Double rcs, Double rco,
         Double av, Double lat, Double cpuRu, Double cpuRw, Double gcRu, Double gcRw,
         Double ioRu, Double ioRw) {

         // Resources accumulate per pc instead of replacing, so every server-pool row is kept and
         // later summed.
         if (!m_resource.containsKey(pc)) {

            List<HMCacheResource> lstResource = new ArrayList<>();
            lstResource.add(new HMCacheResource(serverPool, rcs, rco, av, lat, cpuRu,
               cpuRw, gcRu, gcRw, ioRu, ioRw));

            m_resource.put(pc, lstResource);
         } else {
            m_resource.get(pc)
                      .add(new HMCacheResource(serverPool, rcs, rco, av, lat, cpuRu,
                              cpuRw, gcRu, gcRw, ioRu, ioRw));
         }

      }

      public Map<String, HMCacheMetrics> getMetrics() {
         return m_metrics;
      }

      public Map<String, List<HMCacheResource>> getResource() {
         return m_resource;
      }
   }

   /**
    * Fills only the header fields of m_data; samples come later through the add methods.
    */
   public HMBuffer(String clusterName, Path outputFile, ZoneId zoneId,
      ZonedDateTime startDatetime) {

      m_outputFile = outputFile;
      m_startDatetime = startDatetime;

      m_data = new HMData();
      m_data.setClustername(clusterName);

      // The current time in zoneId, converted to UTC for the creation date.
      ZonedDateTime nowZonedDateTime = ZonedDateTime.now(zoneId);
      // ISO_DATE_TIME on a UTC value renders the offset as Z.
      m_data.setCreationDate(nowZonedDateTime.withZoneSameInstant(ZoneOffset.UTC)
                                             .format(DateTimeFormatter.ISO_DATE_TIME));

      m_data.setTimeZoneName(zoneId.getId());
      // The offset text is derived from the zone id stored just above, so both fields describe the
      // same zone.
      m_data.setTimeZoneValue(
         TimeZoneHelper.getLocalTimeZoneUTCOffset(m_data.getTimeZoneName()));
   }

   /**
    * Flushes the previous timestamp first if this one differs, then records the pc's metrics in
    * the cache.
    */
   public void addMetric(String timestamp, String pc, Double rcs, Double av, Double rco,
      Double psm) {
      evaluateCacheContent(timestamp);
      m_cache.addMetrics(pc, rcs, av, rco, psm);
   }

   public void addError(String timestampFrom, String timestampTo, String shortDescription) {

      // Names are RO_ plus the current count, so the first error is RO_0 and the next RO_1.
      String roName = "RO_" + m_data.getReferenceObjects().size();

      // Each newline in the description becomes the two characters backslash and n, keeping it on
      // one line in the output.
      m_data.getReferenceObjects().add(
         new HMDataROItem(roName, HMDataROItem.AREA_TYPE, timestampFrom, timestampTo,
            "rgba(255, 179, 179, 0.2)", "", HMDataROItem.BACK_LOCATION,
            shortDescription.replaceAll("\\n", "\\\\n")));

      // Add empty samples at both ends of the error range
      addMetric(timestampFrom, "Default_pc", Double.NaN, Double.NaN, Double.NaN, Double.NaN);
      // If timestampTo equals timestampFrom this lands in the same cache and overwrites the first
      // Default_pc entry; otherwise it flushes the from timestamp first.
      addMetric(timestampTo, "Default_pc", Double.NaN, Double.NaN, Double.NaN, Double.NaN);
   }

   /**
    * Same flush rule as addMetric; resources for a pc with no metrics at this timestamp are
    * dropped, since moveCacheToData walks only the metrics keys.
    */
   public void addResource(String timestamp, String pc, String serverPool, Double rcs,
      Double rco, Double av, Double lat, Double cpuRu, Double cpuRw, Double gcRu,
      Double gcRw, Double ioRu, Double ioRw) {
         evaluateCacheContent(timestamp);
         m_cache.addResource(pc, serverPool, rcs, rco, av, lat, cpuRu, cpuRw, gcRu, gcRw,
            ioRu, ioRw);
   }

   /**
    * Appends the cached timestamp as a new group, padding any gap first, and one value per known
    * pc to every series; m_cache must already be set.
    */
   private void moveCacheToData() {

      s_logger.fine("Moving timestamp [" + m_cache.getTimestamp() + "] to data");
      // The psm groups serve as the reference list for the last timestamp.
      int lastTimestampIndex = m_data.getPsm().getGroups().size();

      // Starts from the last group, or from m_startDatetime when there is none; toLocalDateTime
      // drops the offset, so the gap is measured on wall-clock parts alone.
      LocalDateTime initialDateTime =
         ZonedDateTime
                      .parse((lastTimestampIndex > 0)
                              ? m_data.getPsm()
                                      .getGroups()
                                      .get(lastTimestampIndex - 1)
                              : m_startDatetime
                                               .format(DateTimeFormatter.ISO_DATE_TIME))
                      .toLocalDateTime();

      LocalDateTime slotDateTime =
         ZonedDateTime.parse(m_cache.getTimestamp()).toLocalDateTime();

      long totalSeconds = initialDateTime.until(slotDateTime, ChronoUnit.SECONDS);

      // Integer division: 12 seconds gives 2 intervals.
      long intervals = totalSeconds / SAMPLE_INTERVAL;

      // fix the timestamp intervals in case they are inconsistent and do not have exactly 5 seconds.
      int offset = (intervals - (int) intervals) > 0 ? (int) intervals
                                                     : (int) intervals - 1;

      s_logger.finest("ini [" + initialDateTime.toString() + "] slotTime["
         + slotDateTime.toString() + "] seconds[" + totalSeconds + "] offset[" + offset
         + "]");

      // With intervals a long, the cast leaves no fraction, so offset is intervals minus one: 20
      // seconds gives 3 missing timestamps at +5, +10 and +15, 5 to 9 seconds gives none, and a
      // zero or negative gap gives a negative offset, so the loop does nothing.
      List<String> missingTimestamps = new ArrayList<>();
      for (int i = 0; i < offset; i++) {
         initialDateTime = initialDateTime.plusSeconds(SAMPLE_INTERVAL);
         // Each gap timestamp is written as UTC from the wall-clock value, whatever offset the
         // incoming timestamps carried.
         missingTimestamps.add(initialDateTime.atZone(ZoneOffset.UTC).toString());
      }

      if (!missingTimestamps.isEmpty()) {
         s_logger.finest("The time between the last timestamp and the new one is greater than ["
            + SAMPLE_INTERVAL + "], adding [" + missingTimestamps.size()
            + "] new timestamps");
         m_data.getPsm().getGroups().addAll(missingTimestamps);
         m_data.getArt().getGroups().addAll(missingTimestamps);
         m_data.getRt().getGroups().addAll(missingTimestamps);
         m_data.getRut().getGroups().addAll(missingTimestamps);
         m_data.getRwt().getGroups().addAll(missingTimestamps);
      }

      // The new timestamp goes after any gap timestamps, keeping groups in time order.
      m_data.getPsm().getGroups().add(m_cache.getTimestamp());
      m_data.getArt().getGroups().add(m_cache.getTimestamp());
      m_data.getRt().getGroups().add(m_cache.getTimestamp());
      m_data.getRut().getGroups().add(m_cache.getTimestamp());
      m_data.getRwt().getGroups().add(m_cache.getTimestamp());

      // One NaN per gap timestamp, placed in each existing pc's series before its new value.
      Double[] missingValues = new Double[missingTimestamps.size()];
      Arrays.fill(missingValues, Double.NaN);

      // Sized after the new group was appended, so minus one counts every earlier group: with 4
      // groups now, a pc first seen here gets 3 leading NaN values.
      Double[] missingPCValues = new Double[m_data.getPsm().getGroups().size() - 1];
      Arrays.fill(missingPCValues, Double.NaN);

      Double rutValue, rwtValue;

      for (String pc : m_cache.getMetrics().keySet()) {
         HMCacheMetrics metrics = m_cache.getMetrics().get(pc);
         List<HMCacheResource> lstResource = m_cache.getResource().get(pc);

         // Stays NaN unless the pc has resource rows; if it has, both values are sums over all its
         // server pools.
         rutValue = Double.NaN;
         rwtValue = Double.NaN;

         if (lstResource != null) {

            rutValue = 0.0;
            rwtValue = 0.0;

            for (HMCacheResource resource : lstResource) {
               rutValue += resource.getResourceUsage();
               rwtValue += resource.getResourceWait();
            }
         }

         // Build Arrays
         if (m_data.getPcs().contains(pc)) {

            addValueToPC(pc, metrics.getPsm(), m_data.getPsm().getSeries(), missingValues);
            addValueToPC(pc, metrics.getAv(), m_data.getArt().getSeries(), missingValues);
            addValueToPC(pc, metrics.getRcs(), m_data.getRt().getSeries(), missingValues);
            addValueToPC(pc, rutValue, m_data.getRut().getSeries(), missingValues);
            addValueToPC(pc, rwtValue, m_data.getRwt().getSeries(), missingValues);

         } else {

            m_data.getPcs().add(pc);
            m_data.getPsm().getSeries().add(createDataSeries(pc, metrics.getPsm(), missingPCValues));
            m_data.getArt().getSeries().add(createDataSeries(pc, metrics.getAv(), missingPCValues));
            m_data.getRt().getSeries().add(createDataSeries(pc, metrics.getRcs(), missingPCValues));
            m_data.getRut().getSeries().add(createDataSeries(pc, rutValue, missingPCValues));
            m_data.getRwt().getSeries().add(createDataSeries(pc, rwtValue, missingPCValues));
         }

         s_logger.finest("PC[" + pc + "] values were added");
      }

      // A known pc with no sample at this timestamp gets NaN, so its series stays aligned with
      // the groups.
      for (String pc : m_data.getPcs()) {
         if (!m_cache.getMetrics().containsKey(pc)) {
            // missingValues pads here too, so absent pcs also receive the gap NaN values.
            addValueToPC(pc, Double.NaN, m_data.getPsm().getSeries(), missingValues);
            addValueToPC(pc, Double.NaN, m_data.getArt().getSeries(), missingValues);
            addValueToPC(pc, Double.NaN, m_data.getRt().getSeries(), missingValues);
            addValueToPC(pc, Double.NaN, m_data.getRut().getSeries(), missingValues);
            addValueToPC(pc, Double.NaN, m_data.getRwt().getSeries(), missingValues);
         }
      }

      s_logger.fine("Information for [" + m_cache.getTimestamp() + "] was added");
   }

   /**
    * Creates m_cache on first use, flushes and replaces it when the timestamp changes, and leaves
    * it unchanged when equal; a timestamp seen again after another becomes a second group.
    */
   private void evaluateCacheContent(String currentTimestamp) {
      // Check content of cache
      if (m_cache == null) {

         s_logger.finest(
            "Creating cache for timestamp[" + currentTimestamp + "]");
         m_cache = new HMCache(currentTimestamp);

      } else if (!m_cache.getTimestamp().equals(currentTimestamp)) {

         s_logger.finest("Attempting to move cache into data");

         moveCacheToData();

         s_logger.finest(
            "Creating cache for timestamp[" + currentTimestamp + "]");
         m_cache = new HMCache(currentTimestamp);

      }
   }
   
   /**
    * Appends to the first series named pc: the gap values, then the value rounded to
    * DECIMAL_PLACES, with infinite values stored as NaN; nothing happens if no series has that
    * name.
    */
   private void addValueToPC(String pc, Double value, List<HMDataSeries> pcs,
      Double[] missingValues) {
      
      for (HMDataSeries e : pcs) {
         if (pc.equals(e.getName())) {
            
            if (missingValues.length > 0)
               e.getItems().addAll(Arrays.asList(missingValues));

            if (value.isNaN()) {
               e.getItems().add(value);
            } else if (value.isInfinite()) {
               e.getItems().add(Double.NaN);
            } else {
               // Going through Double.toString rounds the shortest decimal text of the double, so
               // 0.1234565 becomes 0.123457 under HALF_UP.
               BigDecimal bd =
                  new BigDecimal(Double.toString(value)).setScale(DECIMAL_PLACES,
                     RoundingMode.HALF_UP);
               e.getItems().add(bd.doubleValue());
            }
            break;
         }
      }
   }
   
   /**
    * Builds a new series with the leading padding, then the first value under the same NaN,
    * infinity and rounding rules as addValueToPC.
    */
   private HMDataSeries createDataSeries(String pc, Double value,
      Double[] missingValues){
      HMDataSeries e = new HMDataSeries(pc);
      if (missingValues.length > 0)
         e.getItems().addAll(Arrays.asList(missingValues));
      
      if (value.isNaN()) {
         e.getItems().add(value);
      } else if (value.isInfinite()) {
         e.getItems().add(Double.NaN);
      } else {
         BigDecimal bd =
            new BigDecimal(Double.toString(value)).setScale(DECIMAL_PLACES,
               RoundingMode.HALF_UP);
         e.getItems().add(bd.doubleValue());
      }
      
      return e;
   }

   /**
    * Flushes the pending cache into m_data, so at least one add call must come first, then
    * overwrites m_outputFile with the wrapped JSON; Jackson and IO failures propagate.
    */
   public void createFile() throws JsonGenerationException, JsonMappingException, IOException {

      moveCacheToData();
      s_logger.fine("Creating output file.");

      ObjectMapper mapper = new ObjectMapper();
      // try-with-resources closes and flushes the writer even when writing fails; FileWriter uses
      // the platform default charset.
      try (BufferedWriter fileWriter =
         new BufferedWriter(new FileWriter(m_outputFile.toFile()))) {
         fileWriter.write(
            MessageFormat.format(DATA_TEMPLATE_FILE, mapper.writeValueAsString(m_data)));
      }
   }
}

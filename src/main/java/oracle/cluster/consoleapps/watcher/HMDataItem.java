/*
 * One chart's data: group labels, which HMBuffer fills with timestamps, and named series that each
 * hold one value per group.
 */
package oracle.cluster.consoleapps.watcher;

import java.util.ArrayList;
import java.util.List;

public class HMDataItem {

   /**
    * Timestamps in the order HMBuffer appended them, gap slots included.
    */
   private List<String> m_groups;
   private List<HMDataSeries> m_series;

   public HMDataItem() {
      this.m_groups = new ArrayList<>();
      this.m_series = new ArrayList<>();
   }

   public List<String> getGroups() {
      return m_groups;
   }

   public void setGroups(List<String> groups) {
      this.m_groups = groups;
   }

   public List<HMDataSeries> getSeries() {
      return m_series;
   }

   public void setSeries(List<HMDataSeries> series) {
      this.m_series = series;
   }

}

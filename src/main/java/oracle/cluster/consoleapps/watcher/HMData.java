/*
 * Root object that HMBuffer fills and Jackson serializes, so each getter names a property in the
 * output JSON. Besides header strings, it holds the pc names in first-seen order and five
 * HMDataItems whose series carry one entry per pc. It also holds the list of reference objects.
 * The constructor sets empty strings and empty collections, so no field is null before HMBuffer
 * fills it.
 */
package oracle.cluster.consoleapps.watcher;

import java.util.ArrayList;
import java.util.List;

public class HMData {
   private String m_clustername;
   private String m_timeZoneName;
   private String m_timeZoneValue;
   private String m_creationDate;
   /**
    * pc names in order of first appearance; HMBuffer checks contains on this list to choose
    * between appending to series and creating them.
    */
   private List<String> m_pcs;
   private HMDataItem m_psm;
   private HMDataItem m_art;
   private HMDataItem m_rt;
   private HMDataItem m_rwt;
   private HMDataItem m_rut;
   private List<HMDataROItem> m_ro;

   public HMData() {
      m_clustername = "";
      m_timeZoneName = "";
      m_timeZoneValue = "";
      m_creationDate = "";
      m_pcs = new ArrayList<>();
      m_psm = new HMDataItem();
      m_art = new HMDataItem();
      m_rt = new HMDataItem();
      m_rwt = new HMDataItem();
      m_rut = new HMDataItem();
      m_ro = new ArrayList<>();
   }

   public String getClustername() {
      return m_clustername;
   }

   public void setClustername(String clustername) {
      m_clustername = clustername;
   }

   public String getTimeZoneName() {
      return m_timeZoneName;
   }

   public void setTimeZoneName(String timeZoneName) {
      this.m_timeZoneName = timeZoneName;
   }

   public String getTimeZoneValue() {
      return m_timeZoneValue;
   }

   public void setTimeZoneValue(String timeZoneValue) {
      this.m_timeZoneValue = timeZoneValue;
   }

   public String getCreationDate() {
      return m_creationDate;
   }

   public void setCreationDate(String creationDate) {
      m_creationDate = creationDate;
   }

   public List<String> getPcs() {
      return m_pcs;
   }

   public void setPcs(List<String> pcs) {
      m_pcs = pcs;
   }

   public HMDataItem getPsm() {
      return m_psm;
   }

   public void setPsm(HMDataItem psm) {
      m_psm = psm;
   }

   public HMDataItem getArt() {
      return m_art;
   }

   public void setArt(HMDataItem art) {
      m_art = art;
   }

   public HMDataItem getRt() {
      return m_rt;
   }

   public void setRt(HMDataItem rt) {
      m_rt = rt;
   }

   public HMDataItem getRwt() {
      return m_rwt;
   }

   public void setRwt(HMDataItem rwt) {
      m_rwt = rwt;
   }

   public HMDataItem getRut() {
      return m_rut;
   }

   public void setRut(HMDataItem rut) {
      m_rut = rut;
   }

   /**
    * The getter name, not the field name, gives the JSON property referenceObjects.
    */
   public List<HMDataROItem> getReferenceObjects() {
      return m_ro;
   }

   public void setReferenceObjects(List<HMDataROItem> ro) {
      m_ro = ro;
   }

}
